package com.brarovik.barcode.scanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.barcodescanner.autofocus.AutoCallback;
import com.brarovik.barcodescanner.camera.CameraOperations;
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
        // Code 1 asks for one autofocus cycle. Code 2 carries a ScannerResult in msg.obj. Any
        // other code is ignored.
        switch (msg.what) {
            // auto focus request
            case 1: {

                // Focus is requested only while CameraOperations reports an active camera.
                // setAutoFocusParams must have been called before the first code 1 message.
                if (CameraOperations.getStatus()) {
                    autoFocusCallback.setHandler(this);
                    camera.autoFocus(autoFocusCallback);
                }
            }
            break;
            // decode succeeded
            case 2: {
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
