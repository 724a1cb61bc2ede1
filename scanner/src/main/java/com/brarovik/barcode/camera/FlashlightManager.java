/*
 * Turns the camera's torch on or off by reading the current parameters, changing only the flash
 * mode and writing them back.
 */
package com.brarovik.barcode.camera;

import android.hardware.Camera;

/**
 * 闪光灯：通过摄像头参数打开或关闭手电筒模式。
 */
public final class FlashlightManager {

	private FlashlightManager() {
	}

	public static void enableFlashlight(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void disableFlashlight(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
	}

	private static void setFlashMode(Camera camera, String flashMode) {
		// The parameters are read fresh each time, so other settings already on the camera are
		// written back unchanged.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flashMode);
		camera.setParameters(parameters);
	}
}
