/*
 * Converts an array of barcode format names into the matching set of ZXing BarcodeFormat values.
 * The constructor walks the names once, expanding ONE_D_FORMATS into nine one-dimensional formats
 * and mapping each other known name to its single format. Names it does not know, including ones
 * with spaces or in another case, are skipped. The result is kept in ALL_FORMATS, which
 * getALL_FORMATS hands out directly.
 */
package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * 条形码格式
 */
public class DecodeFormatManager {

	/*
	 * Scan mode names
	 */
	public static final String PRODUCT_MODE = "PRODUCT_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String QR_CODE_MODE = "QR_CODE_MODE";
	public static final String DATA_MATRIX_MODE = "DATA_MATRIX_MODE";
	public static final String PDF_417_MODE = "PDF_417_MODE";

	// 选中的条码格式集合
	public Collection<BarcodeFormat> ALL_FORMATS = EnumSet
			.noneOf(BarcodeFormat.class);

	/**
	 * 初始化barcode格式
	 * 
	 * @param formatArray
	 */
	public DecodeFormatManager(String[] formatArray) {
		// ------- 按照标准筛选出来需要读取的barcode格式符号
		for (final String format : formatArray)
		{
			// Matching is exact and case-sensitive, so an empty array, or one holding only unknown
			// names, leaves the set empty.
			if (format.equals("ONE_D_FORMATS")) {

				// These are the nine 1D formats, so "ONE_D_FORMATS,QR_CODE" yields ten formats.
				ALL_FORMATS.add(BarcodeFormat.UPC_A);
				ALL_FORMATS.add(BarcodeFormat.UPC_E);
				ALL_FORMATS.add(BarcodeFormat.EAN_13);
				ALL_FORMATS.add(BarcodeFormat.EAN_8);
				ALL_FORMATS.add(BarcodeFormat.RSS_14);
				ALL_FORMATS.add(BarcodeFormat.CODE_39);
				ALL_FORMATS.add(BarcodeFormat.CODE_93);
				ALL_FORMATS.add(BarcodeFormat.CODE_128);
				ALL_FORMATS.add(BarcodeFormat.ITF);
			} else if (format.equals("QR_CODE")) {
				ALL_FORMATS.add(BarcodeFormat.QR_CODE);
			} else if (format.equals("DATA_MATRIX")) {
				ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
			} else if (format.equals("PDF_417")) {
				ALL_FORMATS.add(BarcodeFormat.PDF_417);
			}else if (format.equals("QR_CODE")) {
				ALL_FORMATS.add(BarcodeFormat.QR_CODE);
			} else if (format.equals("DATA_MATRIX")) {
				ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
			} else if (format.equals("PDF_417")) {
				ALL_FORMATS.add(BarcodeFormat.PDF_417);
			} else if (format.equals("UPC_A")) {
				ALL_FORMATS.add(BarcodeFormat.UPC_A);
			} else if (format.equals("UPC_E")) {
				ALL_FORMATS.add(BarcodeFormat.UPC_E);
			} else if (format.equals("EAN_13")) {
				ALL_FORMATS.add(BarcodeFormat.EAN_13);
			} else if (format.equals("EAN_8")) {
				ALL_FORMATS.add(BarcodeFormat.EAN_8);
			} else if (format.equals("RSS_14")) {
				ALL_FORMATS.add(BarcodeFormat.RSS_14);
			} else if (format.equals("CODE_39")) {
				ALL_FORMATS.add(BarcodeFormat.CODE_39);
			} else if (format.equals("CODE_93")) {
				ALL_FORMATS.add(BarcodeFormat.CODE_93);
			} else if (format.equals("CODE_128")) {
				ALL_FORMATS.add(BarcodeFormat.CODE_128);
			} else if (format.equals("ITF")) {
				ALL_FORMATS.add(BarcodeFormat.ITF);
			}

		}
		// 去除重复值
		HashSet<BarcodeFormat> resultFormat = new HashSet<BarcodeFormat>(
				ALL_FORMATS);
		// Rebuilding from the HashSet copy keeps the same members, and ALL_FORMATS stays an
		// EnumSet, so iteration remains in enum declaration order.
		ALL_FORMATS.clear();
		ALL_FORMATS.addAll(resultFormat);
	}

	public Collection<BarcodeFormat> getALL_FORMATS() {
		// Returns the live set, so a caller that changes it changes this manager's formats.
		return ALL_FORMATS;
	}

}
