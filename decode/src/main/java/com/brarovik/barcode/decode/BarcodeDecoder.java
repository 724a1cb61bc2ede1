/*
 * Decodes barcodes from Android bitmaps or ZXing luminance sources with one ZXing
 * MultiFormatReader that is set up once at construction. Each constructor runs initDecoder, which
 * turns a comma-separated list of format names into the set of formats the reader may try. It
 * stores that set as a hint, adding a result point callback when one is given. Each decode call
 * binarizes the image, runs the reader with the stored hints, resets the reader, and wraps any hit
 * in a DecodeResult.
 */
package com.brarovik.barcode.decode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.androidtest.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 条码解码器
 * 
 */
public final class BarcodeDecoder {
	/**
	 * Shared by all decode calls and holds the hints set in initDecoder, so it is reset after
	 * every attempt.
	 */
	private MultiFormatReader multiFormatReader = null; // 解码类
	private Map<DecodeHintType, Object> hints; // 解码参数
	private Collection<BarcodeFormat> decodeFormats; // 需要读取的条码格式实例
	/**
	 * Overwritten by each successful decode; a failed decode leaves the previous value here but
	 * returns null.
	 */
	private DecodeResult decodeResult;
	/**
	 * Set only when a format list is given; it stays null when all formats are read.
	 */
	private DecodeFormatManager decodeFormatManager; // 需要解码的符号列表

	public BarcodeDecoder(String formatStandard) {
		initDecoder(formatStandard, null);
	}

	public BarcodeDecoder(String formatStandard,
			ResultPointCallback resultPointCallback) {
		initDecoder(formatStandard, resultPointCallback);
	}

	public BarcodeDecoder() {
		// With no format list, all twelve formats listed in initDecoder are read and no callback
		// is registered.
		initDecoder(null,null);
	}

	/**
	 * 执行解码
	 * 
	 * @param barcodeBitmap
	 *            条码图片
	 * @return 条码解码数据对象
	 */
	public DecodeResult decode(final Bitmap barcodeBitmap) {
		// Wraps the bitmap's pixels as luminance data, so both overloads share one decode path.
		final LuminanceSource source = new RGBLuminanceSource(barcodeBitmap);
		return  decode(source);

	}
	public DecodeResult decode(LuminanceSource source) {
		// HybridBinarizer turns the grey levels into the black and white matrix that the readers
		// scan.
		final BinaryBitmap binBitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result = null;
		try {
			// decodeWithState reuses the hints already set on the reader, so the format filter
			// from initDecoder applies here.
			result = multiFormatReader.decodeWithState(binBitmap);
		} catch (Exception e) {
			// Any failure, including finding no barcode, is only printed; result stays null and
			// the method returns null.
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so reader state is not carried into the next call.
			multiFormatReader.reset();
		}
		if (null != result) {
			// No result points are passed on, so getResultPoints on this object returns null.
			decodeResult = new DecodeResult(result.getText(),
					result.getBarcodeFormat(), null);

			return decodeResult;
		} else {
			return null;
		}
	}

	/**
	 * 初始化解码基础参数设置
	 * 
	 * @param formatStandard
	 *            以逗号分隔的条码格式名，为空或"null"时读取全部格式
	 * @param resultPointCallback
	 *            绘制图片中的定位点，不需要的话，为null
	 */
	private void initDecoder(String formatStandard,
			ResultPointCallback resultPointCallback) {
		// 如果上次有对象产生，先把对象恢复初始状态
		if (null != multiFormatReader) { // 如果已经存在解码工具类实例，则重置解码工具类
			// Constructors reach this method with a null reader, so they always take the setup
			// path below; this branch keeps the existing hints and formats.
			multiFormatReader.reset();
			return;
		}
		multiFormatReader = new MultiFormatReader();
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
		// ------- 按照标准筛选出来需要读取的barcode格式符号

		if (formatStandard != null && !formatStandard.isEmpty()
				&& !formatStandard.equals("null")) {
			// Names are not trimmed: "QR_CODE,EAN_13" gives QR_CODE and EAN_13, but "QR_CODE,
			// EAN_13" gives only QR_CODE, because " EAN_13" matches no name.
			String[] formatArray = formatStandard.split(","); // 分割条码格式
			decodeFormatManager = new DecodeFormatManager(formatArray);
			// Copies the manager's set into this decoder's own EnumSet.
			decodeFormats.addAll(decodeFormatManager.getALL_FORMATS());
		} else {
			// 读取全部格式
			decodeFormats.addAll(EnumSet.of(BarcodeFormat.UPC_A,
					BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF,
					BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
					BarcodeFormat.PDF_417));
		}
		for( BarcodeFormat data:decodeFormats){
			Log.e("formatStandard","format : "+data);
		}

		// The callback hint is added only when a callback is given, so otherwise the reader
		// reports no points.
		if (resultPointCallback != null)
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
					resultPointCallback);
		// 设置解码参数
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// The hints must be in place before any decode, because decodeWithState relies on them.
		multiFormatReader.setHints(hints);
	}

}
