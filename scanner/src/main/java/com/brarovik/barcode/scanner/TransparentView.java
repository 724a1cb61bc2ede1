/*
 * Keeps a bounded list of ZXing result points and draws each as a small circle; points may be
 * added from any thread, and each add asks for a redraw.
 */
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览上方的透明视图，只画出解码时找到的可能结果点（最近的MAX_POINTS个）。
 */
public class TransparentView extends View {
	private static final int MAX_POINTS = 20;
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TransparentView(Context context) {
		super(context);
		paint.setColor(0xC0FFBD21);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			// The oldest point is dropped once the list passes MAX_POINTS; for example, the 21st
			// add removes the first, leaving 20.
			if (possibleResultPoints.size() > MAX_POINTS) {
				possibleResultPoints.remove(0);
			}
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This uses the same lock as addPossibleResultPoint, so drawing never sees the list
		// mid-change.
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
			}
		}
	}
}
