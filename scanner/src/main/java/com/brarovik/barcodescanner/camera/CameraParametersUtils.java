/*
 * Sets a preview width and height on Camera parameters without applying them.
 */
package com.brarovik.barcodescanner.camera;

import android.hardware.Camera;

public class CameraParametersUtils {
	public static void setPreviewSize(Camera.Parameters parameters, int width,
			int height) {
		parameters.setPreviewSize(width, height);
	}
}
