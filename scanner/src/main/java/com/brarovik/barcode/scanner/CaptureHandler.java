package com.brarovik.barcode.scanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.barcodescanner.autofocus.AutoCallback;
import com.brarovik.barcodescanner.camera.CameraOperations;
import com.brarovik.barcodescanner.common.Constants;
import com.brarovik.util.SystemUtil;

/**
 * Runs the autofocus loop and delivers decode results. It is built with the no-argument Handler
 * constructor, so messages run on the looper of the thread that created it.
 */
public class CaptureHandler extends Handler {

    private static final String TAG = "CaptureHandler";
    private AutoCallback autoFocusCallback;
    private Camera camera;

    private IScannerResult scannerListener;
    private boolean isAutoFocus = true;

    @Override
    public void handleMessage(Message msg) {
        // AUTO_FOCUS asks for one autofocus cycle. DECODE_SUCCEEDED carries a ScannerResult in
        // msg.obj. Any other code is ignored.
        switch (msg.what) {
            // auto focus request
            case Constants.AUTO_FOCUS: {

                // Focus is requested only while CameraOperations reports an active camera.
                // setAutoFocusParams must have been called before the first AUTO_FOCUS message.
                if (CameraOperations.getStatus()) {
                    autoFocusCallback.setHandler(this);
                    camera.autoFocus(autoFocusCallback);
                }
            }
            break;
            // decode succeeded
            case Constants.DECODE_SUCCEEDED: {
                if (scannerListener != null) {
                    SystemUtil.playAudio();
                    scannerListener.scanCompleted((ScannerResult) msg.obj);
                    // Cleared only after a listener received a result. Nothing here sets it back
                    // to true.
                    isAutoFocus = false;
                }
            }
            break;
        }
    }

    public void setAutoFocusParams(Camera camera, AutoCallback autoFocusCallback) {
        this.camera = camera;
        this.autoFocusCallback = autoFocusCallback;
    }

    public boolean isAutoFocus() {
        return this.isAutoFocus;
    }

    public void setScannerListener(IScannerResult listener) {
        this.scannerListener = listener;
    }
}
