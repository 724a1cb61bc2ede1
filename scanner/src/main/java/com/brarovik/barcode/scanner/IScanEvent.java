/*
 * Abstract base for scan listeners; subclasses supply IScannerResult's callbacks.
 */
package com.brarovik.barcode.scanner;

import com.brarovik.barcode.scanner.interfaces.IScannerResult;

public abstract class IScanEvent implements IScannerResult
{
	public IScanEvent()
	{
	}
}
