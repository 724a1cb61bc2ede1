/*
 * Holds the string names and keys that scanner callers share. The format names are the values
 * SystemUtil.getBarcodeFormat returns. The rest are a system-property key and the extra keys that
 * carry scan requests and results.
 */
package com.brarovik.util;

public class ScannerConstant {

	public static final String BARCODE_1D_FORMAT_UPC_A = "UPC_A";
	public static final String BARCODE_1D_FORMAT_UPC_E = "UPC_E";
	public static final String BARCODE_1D_FORMAT_EAN_8 = "EAN_8";
	public static final String BARCODE_1D_FORMAT_EAN_13 = "EAN_13";
	public static final String BARCODE_1D_FORMAT_RSS_14 = "RSS_14";
	/**
	 * The Code_ names use mixed case, so they differ from ZXing enum names such as CODE_39.
	 */
	public static final String BARCODE_1D_FORMAT_CODE_39 = "Code_39";
	public static final String BARCODE_1D_FORMAT_CODE_93 = "Code_93";
	public static final String BARCODE_1D_FORMAT_CODE_128 = "Code_128";
	public static final String BARCODE_1D_FORMAT_ITF = "ITF";
	public static final String BARCODE_2D_FORMAT_DATA_MATRIX = "DATA_MATRIX";
	public static final String BARCODE_2D_FORMAT_QRCODE = "QR_CODE";
	public static final String BARCODE_2D_FORMAT_PDF_417 = "PDF_417";
	

	/**
	 * Name of a system property, read as a key by the property helpers.
	 */
	public static final String PROPKEY = "cloudpos.systemname";
	

	public static final String DECODE_FORMAT_EXTRA_KEY = "decodeformat";


	/**
	 * Extra key for the decoded text.
	 */
	public static final String SCAN_RESULT_EXTRA_KEY = "SCAN_RESULT";

	/**
	 * 扫描码类型
	 */
	public static final String SCAN_RESULT_FORMAT_EXTRA_KEY = "SCAN_RESULT_FORMAT";

	/**
	 * 扫描结果图片
	 */
	public static final String SCAN_RESULT_BITMAP_EXTRA_KEY = "SCAN_RESULT_BITMAP";

	/**
	 * 请求代码
	 */
	public static final String REQUESTCODE_EXTRA_KEY = "RequestCode";

	public static final String DECODE_SIZE = "DECODE_SIZE";

	public static final String DECODE_START_COORDINATE = "START_COORDINATE";

}
