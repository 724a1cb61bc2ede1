/*
 * Callback through which a finished scan hands its ScannerResult to the listener.
 */
package com.brarovik.barcode.scanner.interfaces;

import com.brarovik.barcode.scanner.ScannerResult;

public interface IScannerResult {

	void scanCompleted(ScannerResult result);
}
