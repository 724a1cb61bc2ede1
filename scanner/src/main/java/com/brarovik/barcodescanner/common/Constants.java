package com.brarovik.barcodescanner.common;

public class Constants {
	/**
	 * Also chooses the decoder in DecodeThread: this value selects ZXing, and any other value
	 * selects ZBar.
	 */
	public static final int HANDLER_1 = 1;
	public static final int HANDLER_2 = 2;
	public static final long AUTOFOCUS_INTERVAL_MS = 1500L;
}
