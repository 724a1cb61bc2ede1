/*
 * Receives the camera's autofocus completion and, if the handler still allows focusing, posts the
 * next AUTO_FOCUS message after AUTOFOCUS_INTERVAL_MS. This keeps the focus loop going.
 */
package com.brarovik.barcodescanner.autofocus;

import android.hardware.Camera;
import android.util.Log;

import com.brarovik.barcode.scanner.CaptureHandler;
import com.brarovik.barcodescanner.common.Constants;

/**
 * 自动对焦完成的回调
 *
 */
public class AutoCallback implements Camera.AutoFocusCallback {
	
	private final static String TAG = "MainActivity";
	private CaptureHandler autoFocusHandler;

	public void setHandler(CaptureHandler handler) {
		this.autoFocusHandler = handler;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {//对焦完成后开始扫码
		if (autoFocusHandler != null) {
			boolean isCanScan = autoFocusHandler.isAutoFocus();
			if(isCanScan){
				Log.d(TAG, "自动对焦");
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(Constants.AUTO_FOCUS),
						Constants.AUTOFOCUS_INTERVAL_MS);
				// Dropping the handler makes each registration fire once. Later focus callbacks do
				// nothing until setHandler is called again.
				autoFocusHandler = null;
				
			}
		}
	}

}
