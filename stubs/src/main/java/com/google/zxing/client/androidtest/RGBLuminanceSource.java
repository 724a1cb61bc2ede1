// Replacement (stubs/) for the RGBLuminanceSource of zxing's Android test app, which no registry serves.
package com.google.zxing.client.androidtest;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A LuminanceSource made from a Bitmap's pixels; zxing core's RGBLuminanceSource does the
 * luminance work.
 */
public final class RGBLuminanceSource extends LuminanceSource {

	private final LuminanceSource luminance;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[getWidth() * getHeight()];
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		luminance = new com.google.zxing.RGBLuminanceSource(getWidth(), getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return luminance.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return luminance.getMatrix();
	}
}
