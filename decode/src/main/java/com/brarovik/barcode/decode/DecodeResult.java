/*
 * Holds one decoded barcode's text, its format and its optional locating points, and declares the
 * key names used for a scan result, its format and the barcode bitmap.
 */
package com.brarovik.barcode.decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

/**
 * 提供给API使用的解码结果返回结果类
 * 
 */
public final class DecodeResult {

	/**
	 * 扫描结果键名
	 */
	public static final String RESULT = "com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT";
	public static final String RESULT_FORMAT = "com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT";
	public static final String BARCODE_BITMAP = "com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP";
	private final String text;
	private final BarcodeFormat format;
	/**
	 * May be null; BarcodeDecoder always passes null here.
	 */
	private ResultPoint[] resultPoints;

	public DecodeResult(String text, BarcodeFormat format,
			ResultPoint[] resultPoints) {

		this.format = format;
		this.text = text;
		this.resultPoints = resultPoints;
	}

	/**
	 * 获取解码查询到的字符串
	 * 
	 * @return 解码字符串
	 */
	public String getText() {
		return text;
	}

	/**
	 * 获取条形码类型
	 * 
	 * @return 条码类型
	 */
	public BarcodeFormat getBarcodeFormat() {
		return format;
	}

	/**
	 * Returns the stored array itself, not a copy, or null.
	 */
	public ResultPoint[] getResultPoints() {
		return resultPoints;
	}

}
