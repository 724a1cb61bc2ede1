/*
 * Frame layout that stacks a full-size SurfaceView for the camera preview under a full-size
 * TransparentView for result points. It hands out the surface holder to the camera code and the
 * overlay to the decoder's point callback.
 */
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 扫描界面：预览用的SurfaceView，上面是显示可能结果点的TransparentView。
 */
public class ScannerView extends FrameLayout {
	private final SurfaceView surfaceView;
	private final TransparentView transparentView;

	public ScannerView(Context context) {
		super(context);
		surfaceView = new SurfaceView(context);
		transparentView = new TransparentView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The overlay is added second, so it is drawn above the preview.
		addView(transparentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceView.getHolder();
	}

	public TransparentView getTransparentView() {
		return transparentView;
	}
}
