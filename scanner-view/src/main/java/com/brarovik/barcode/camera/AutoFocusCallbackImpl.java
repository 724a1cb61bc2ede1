/*
 * Autofocus callback that passes each focus result on to the base callback only while its activity
 * is not finishing.
 */
package com.brarovik.barcode.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * ScannerActivity的自动聚焦回调：界面结束后不再继续聚焦。
 */
public class AutoFocusCallbackImpl extends AutoFocusCallback {
	private final Activity activity;

	public AutoFocusCallbackImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (!activity.isFinishing()) {
			super.onAutoFocus(success, camera);
		}
	}
}
