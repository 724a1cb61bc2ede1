// Replacement (stubs/) for zxing's Android camera classes, which no registry serves.
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

/** A camera that OpenCameraInterface has opened. */
public final class OpenCamera {
	private final Camera camera;

	OpenCamera(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}
}
