/*
 * Holds one decoded barcode: its text, its format name and the captured bitmap, all set once in
 * the constructor. Callers read them through getters, and getBarcodeBitmap turns the bitmap into
 * JPEG bytes.
 */
package com.brarovik.barcode.scanner;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ScannerResult {

	private Bitmap bitmap;
	private String result;
	private String resultFormat;

	public ScannerResult(String result, String resultFormat, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.result = result;
		this.resultFormat = resultFormat;
	}

	public String getResult() {
		return result;
	}

	public String getResultFormat() {
		return resultFormat;
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 100 on every call. A null bitmap throws
	 * NullPointerException.
	 */
	public byte[] getBarcodeBitmap() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

    /**
     * Returns the stored Bitmap object itself, so any change made to it shows up in later
     * getBarcodeBitmap output.
     */
    public Bitmap getBitmap(){
        return bitmap;
    }

}
