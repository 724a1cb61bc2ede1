/*
 * Chooses a preview size from the camera's supported sizes and the screen size, then writes it
 * back to the camera. initFromCameraParameters must run before setDesiredCameraParameters, which
 * reads the chosen cameraResolution.
 */
package com.brarovik.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.brarovik.barcodescanner.camera.CameraParametersUtils;

/**
 * 摄像头参数：按屏幕选出预览分辨率并设置给摄像头。
 */
public final class CameraConfigurationManager {
	private final Context context;
	/**
	 * Null until initFromCameraParameters runs; setDesiredCameraParameters throws
	 * NullPointerException if it is called before that.
	 */
	private Point cameraResolution;

	public CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Picks the supported preview size that best fits the screen.
	 */
	public void initFromCameraParameters(OpenCamera camera) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point screenResolution = new Point();
		// Fills screenResolution with the display size in pixels, for example 1080 by 1920.
		manager.getDefaultDisplay().getSize(screenResolution);
		cameraResolution = CameraConfigurationUtils.findBestPreviewSizeValue(
				camera.getCamera().getParameters(), screenResolution);
	}

	/**
	 * Applies the chosen preview size. It is the only setting made, so safeMode changes nothing.
	 */
	public void setDesiredCameraParameters(OpenCamera camera, boolean safeMode) {
		Camera.Parameters parameters = camera.getCamera().getParameters();
		CameraParametersUtils.setPreviewSize(parameters, cameraResolution.x, cameraResolution.y);
		// getParameters returns a separate Parameters object, so the new size takes effect only
		// once it is written back here.
		camera.getCamera().setParameters(parameters);
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
