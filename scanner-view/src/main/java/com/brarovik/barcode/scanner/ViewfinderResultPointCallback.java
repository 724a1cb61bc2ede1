/*
 * Hands every candidate point that the decoder reports to the TransparentView it was built with,
 * so the overlay can draw it.
 */
package com.brarovik.barcode.scanner;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 把解码时找到的可能结果点交给TransparentView画出。
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final TransparentView transparentView;

	public ViewfinderResultPointCallback(TransparentView transparentView) {
		this.transparentView = transparentView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		transparentView.addPossibleResultPoint(point);
	}
}
