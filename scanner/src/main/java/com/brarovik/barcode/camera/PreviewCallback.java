package com.brarovik.barcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 预览回调：把请求的那一帧交给handler。The frame goes as message what with obj the bytes, arg1
 * the width and arg2 the height; then the handler is dropped, so each request gets one frame.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
	private final CameraConfigurationManager configManager;
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * useOneShotPreviewCallback tells how CameraManagerTmp registers this callback; a repeating one
	 * goes on firing, but either way a request gets one frame.
	 */
	public PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
	}

	public void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
					.sendToTarget();
			previewHandler = null;
		}
	}
}
