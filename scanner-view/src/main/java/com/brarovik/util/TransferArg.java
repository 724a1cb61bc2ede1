/*
 * Empty serializable value that a caller passes in and gets back with the scan result.
 */
package com.brarovik.util;

import java.io.Serializable;

/**
 * 调用方放在ScannerActivity.DEFAULT_ARG下传入、随扫描结果带回的参数。
 */
public class TransferArg implements Serializable {
	private static final long serialVersionUID = 1L;
}
