// Replacement (stubs/) for zxing's Android camera classes, which no registry serves.
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;
import android.util.Log;

public final class OpenCameraInterface {
	private static final String TAG = OpenCameraInterface.class.getSimpleName();

	private OpenCameraInterface() {
	}

	/** Opens the camera of that index, or gives null when it can't be opened. */
	public static OpenCamera open(int index) {
		try {
			return new OpenCamera(Camera.open(index));
		} catch (RuntimeException e) {
			Log.w(TAG, "camera " + index + " failed to open", e);
			return null;
		}
	}
}
