package com.brarovik.barcode.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.camera.open.OpenCamera;
import com.google.zxing.client.android.camera.open.OpenCameraInterface;
import com.brarovik.barcode.camera.AutoFocusCallbackImpl;
import com.brarovik.barcode.camera.CameraConfigurationManager;

import java.io.IOException;

/**
 * ScannerActivity的摄像头：打开后置摄像头并预览，按请求取一帧预览数据，自动聚焦。
 */
public final class CameraManager {
	/** The message that ScannerActivity's handler answers with the next autofocus. */
	static final int AUTO_FOCUS = 100;
	private final Camera.PreviewCallback previewCallback;
	private final AutoFocusCallbackImpl autoFocusCallback;
	private final CameraConfigurationManager configManager;
	private Camera camera;

	public CameraManager(Context context, Camera.PreviewCallback previewCallback,
			AutoFocusCallbackImpl autoFocusCallback, CameraConfigurationManager configManager) {
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		this.configManager = configManager;
	}

	/**
	 * Opens camera 0, the back camera, shows its preview in the holder at the configuration
	 * manager's size and asks for one frame; null when the camera can't be opened.
	 */
	public Camera initCamera(SurfaceHolder holder) {
		OpenCamera openCamera = OpenCameraInterface.open(0);
		if (openCamera == null) {
			return null;
		}
		camera = openCamera.getCamera();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			resetCamera();
			return null;
		}
		configManager.initFromCameraParameters(openCamera);
		configManager.setDesiredCameraParameters(openCamera, false);
		requestPreviewFrame();
		camera.startPreview();
		return camera;
	}

	public void requestPreviewFrame() {
		camera.setOneShotPreviewCallback(previewCallback);
	}

	/**
	 * When the focus ends, message 100 reaches the handler after the autofocus interval. A message
	 * that comes after resetCamera starts nothing.
	 */
	public void requestAutoFocus(Handler handler) {
		if (camera != null) {
			autoFocusCallback.setHandler(handler, AUTO_FOCUS);
			camera.autoFocus(autoFocusCallback);
		}
	}

	public void resetCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
