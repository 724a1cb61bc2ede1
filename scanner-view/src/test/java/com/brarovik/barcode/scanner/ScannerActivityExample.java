package com.brarovik.barcode.scanner;

/**
 * The scanner module's start example, run in this module, where this module's ScannerActivity is the one that
 * runs (see README, Start).
 */
public class ScannerActivityExample extends ScanExample {
}
