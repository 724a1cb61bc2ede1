/*
 * Declares the contract a barcode scanner implements: starting, stopping and pausing scans,
 * following activity resume and pause, switching the flash and indicator LEDs, choosing a camera,
 * reporting status and delivering results to a listener. It also holds the camera index, decoder
 * type and preview size constants that callers pass in.
 */
package com.brarovik.barcode.scanner.interfaces;

public interface IScanner {
	
	/**
	 * Interface fields are implicitly public static final. Implementations are expected to treat
	 * only these two values as valid camera indexes.
	 */
	final int CAMERA_INDEX_0 = 0;
	final int CAMERA_INDEX_1 = 1;

	// --------------------------------------------------

	final int DECODE_TYPE_ZIXING = 0x0001;
	final int DECODE_TYPE_ZBAR = 0x0002;

	/**
	 * Each size is parsed by splitting at PREVIEW_SIZE_SPLIT, width first: "640X480" gives width
	 * 640 and height 480. The split is case-sensitive, so a lowercase "x" would not match.
	 */
	final static String PREVIEW_SIZE_00 = "1280X960";
	final static String PREVIEW_SIZE_01 = "1280X720";
	final static String PREVIEW_SIZE_02 = "972X540";
	final static String PREVIEW_SIZE_03 = "960X720";
	final static String PREVIEW_SIZE_04 = "864X480";
	final static String PREVIEW_SIZE_05 = "800X480";
	final static String PREVIEW_SIZE_06 = "768X432";
	final static String PREVIEW_SIZE_07 = "720X480";
	final static String PREVIEW_SIZE_08 = "640X480";
	final static String PREVIEW_SIZE_09 = "576X432";
	final static String PREVIEW_SIZE_10 = "480X320";
	final static String PREVIEW_SIZE_11 = "384X288";
	final static String PREVIEW_SIZE_12 = "352X288";
	final static String PREVIEW_SIZE_13 = "320X240";
	final static String PREVIEW_SIZE_14 = "240X160";
	final static String PREVIEW_SIZE_15 = "176X144";
	final static String PREVIEW_SIZE_16 = "144X176";
	/**
	 * These defaults are used when no preview size is given, picked by terminal type.
	 */
	public final static String PREVIEW_SIZE_DEFAULT_Q1 = PREVIEW_SIZE_10;
	public final static String PREVIEW_SIZE_DEFAULT_W1 = PREVIEW_SIZE_15;
	public final static String PREVIEW_SIZE_DEFAULT_PAD_1 = PREVIEW_SIZE_08;
	
	public final static String PREVIEW_SIZE_SPLIT = "X";

	// --------------------------------------------------
	
	void startScan();

	void stopScan();
	
	void pauseScan(boolean isStandBy);
	
	void onResume();
	
	void onPause();

	boolean openLED();

	boolean closeLED();
	
	boolean openIndicatorLED();
	
	boolean closeIndicatorLED();

	void setCameraIndex(int index);

	boolean isCameraStopPreview();

	void setScanSuccessListener(IScannerResult listener);
	
	boolean isOpenLED();
	
	boolean isOpenIndicatorLED();

	ScannerStatus getScannerStatus();
	
	/**
	 * Values returned by getScannerStatus.
	 */
	enum ScannerStatus {
		STARTED, STOP, PAUSED
	};
}
