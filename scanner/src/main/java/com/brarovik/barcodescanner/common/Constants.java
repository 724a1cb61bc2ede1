package com.brarovik.barcodescanner.common;

public class Constants {
	/**
	 * The messages that scanner.CaptureHandler handles: one autofocus cycle, and a ScannerResult
	 * in obj.
	 */
	public static final int AUTO_FOCUS = 1;
	public static final int DECODE_SUCCEEDED = 2;
	public static final long AUTOFOCUS_INTERVAL_MS = 1500L;
}
