/*
 * Autofocus callback that, once a handler is set, posts that handler's message after
 * AUTOFOCUS_INTERVAL_MS, carrying the focus success flag, and then forgets the handler. Each
 * further message needs setHandler again, which is how requestAutoFocus chains repeated focusing.
 */
package com.brarovik.barcode.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.brarovik.barcodescanner.common.Constants;

/**
 * 自动聚焦回调：聚焦结束后，隔AUTOFOCUS_INTERVAL_MS把消息发给handler，由它再次请求聚焦。
 */
public class AutoFocusCallback implements Camera.AutoFocusCallback {
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	public void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
					Constants.AUTOFOCUS_INTERVAL_MS);
			// The handler is cleared after one send, so a second focus result with no new
			// setHandler posts nothing.
			autoFocusHandler = null;
		}
	}
}
