// Replacement (stubs/) for the PlanarYUVLuminanceSource of zxing's older Android client, which no registry serves.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a crop of a YUV preview frame; zxing core's PlanarYUVLuminanceSource does the
 * luminance work.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

	private final LuminanceSource luminance;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height, boolean reverseHorizontal) {
		super(width, height);
		luminance = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top,
				width, height, reverseHorizontal);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return luminance.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return luminance.getMatrix();
	}

	/** The crop as a greyscale Bitmap. */
	public Bitmap renderCroppedGreyscaleBitmap() {
		byte[] grey = getMatrix();
		int[] pixels = new int[grey.length];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | (grey[i] & 0xFF) * 0x00010101;
		}
		return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	}
}
