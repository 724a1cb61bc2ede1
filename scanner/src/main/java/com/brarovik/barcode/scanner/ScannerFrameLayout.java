package com.brarovik.barcode.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.barcodescanner.camera.CameraOperations;
import com.brarovik.util.ImageBytesUtil;
import com.brarovik.util.SystemUtil;

/**
 * Full-size camera preview view with a flash toggle button; it drives scanning through
 * CameraOperations and hands decode results to a CaptureHandler. Three flags track state:
 * isCreated follows the surface callbacks, isOpened means the driver is open, and isPause means
 * preview is stopped while the driver stays open. surfaceCreated calls startScan and
 * surfaceDestroyed calls stopScan, so the camera follows the surface's life, and startScan does
 * nothing until the surface exists. getScannerStatus maps the flags to STOP, PAUSED or STARTED.
 */
public class ScannerFrameLayout extends FrameLayout implements IScanner, IScanLayout {
    private SurfaceView surfaceView;
    private CameraOperations operations;
    private CaptureHandler handler;
    private Context context;
    private boolean isPause = false;
    private boolean isCreated = false;
    private boolean isOpened = false;
    private Drawable lightOff, lightOn;
    private static final String TAG = "ScannerFrameLayout";

    public ScannerFrameLayout(Context context) {
        super(context);
        this.context = context;
        // initParams must run first because initUI reads the SurfaceView from operations. The
        // callback field is already set at this point, since field initializers run before the
        // constructor body.
        initParams();
        initUI();
    }

    public ScannerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initParams();


        initUI();
    }

    private void initParams() {
        operations = new CameraOperations(context);
        handler = new CaptureHandler();
    }

    private void initUI() {
        Log.d(TAG, "+initUI");
        surfaceView = operations.getSurfaceView();
        surfaceView.getHolder().addCallback(callback);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageButton btnLED = new ImageButton(context);
        lightOff = ImageBytesUtil.getLightOffDrawable();
        lightOn = ImageBytesUtil.getLightOnDrawable();
        btnLED.setBackgroundDrawable(lightOn);
        btnLED.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The current flash status picks the direction: if the flash is on, the button
                    // shows lightOff and the flash is closed; if it is off, the button shows
                    // lightOn and the flash is opened.
                    if (operations.getFlashLightStatus()) {
                        v.setBackgroundDrawable(lightOff);
                        operations.closeFlashLight();
                    } else {
                        v.setBackgroundDrawable(lightOn);
                        operations.openFlashLight();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addView(btnLED, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        SystemUtil.initContext(getContext());
        Log.d(TAG, "-initUI");
    }

    public void startScan() {
        if (!isCreated) {
            Log.e(TAG, "SurfaceView has not created");
            return;
        }
        // A camera that is open and not paused needs nothing more, while a paused camera falls
        // through and is resumed.
        if (isOpened) {
            if (!isPause) {
                Log.e(TAG, "camera has opened");
                return;
            }
        }
        Log.d(TAG, "+startScan");
        isOpened = true;
        Log.e(TAG, "isPause = " + isPause);
        // A paused camera keeps its driver open, so only a fresh start opens it. Example: start,
        // pauseScan, start opens the driver once but runs initParams, prepareDevice and
        // startPreview twice.
        if (!isPause)
            operations.openDriver();
        operations.initParams(this.handler);
        operations.prepareDevice(handler);
        operations.startPreview();
        isPause = false;
        Log.d(TAG, "-startScan");
    }

    public void stopScan() {
        if (!isOpened) {
            Log.e(TAG, "camera has not opened");
            return;
        }

        // pauseScan has already stopped preview and paused the device, so after a pause only
        // closeDriver runs here.
        if (!isPause) {
            operations.stopPreview();
            operations.pauseDevice();
        }
        operations.closeDriver();
        isPause = false;
        isOpened = false;
    }

    @Override
    public void pauseScan(boolean isStandBy) {
        if (!isOpened) {
            Log.e(TAG, "camera has not opened");
            return;
        }
        try {
            // Only the first pause stops the preview; repeated calls leave the state unchanged.
            if (!isPause) {
                isPause = true;
                operations.stopPreview();
                operations.pauseDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkOpened() throws Exception {
        if (isOpened)
            throw new Exception("camera has opened");
    }

    private void checkNotOpened() throws Exception {
        if (!isOpened)
            throw new Exception("camera has not opened");
    }

    public boolean openLED() {
        // Returns true only when the CameraOperations call finishes without throwing; an exception
        // is printed and becomes false.
        boolean openResult = false;
        try {
            operations.openFlashLight();
            openResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openResult;
    }

    public boolean closeLED() {
        boolean closeResult = false;
        try {
            operations.closeFlashLight();
            closeResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeResult;
    }

    @Override
    public boolean openIndicatorLED() {
        boolean openResult = false;
        Log.i(TAG, "+openIndicatorLED");
        try {
            operations.openIndicatorLight();
            openResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "-openIndicatorLED");

        return openResult;
    }

    @Override
    public boolean closeIndicatorLED() {
        boolean closeResult = false;
        try {
            operations.closeIndicatorLight();
            closeResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeResult;
    }

    public void setParams(int cameraIndex, int decodeType, String previewSize, boolean openLED, boolean openIndicatorLED) {
        operations.setParams(cameraIndex, decodeType, previewSize, openLED, openIndicatorLED);
    }

    /**
     * Empty: camera start and stop follow the surface callbacks rather than the activity
     * lifecycle.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(animation);
    }

    @Override
    public void onPause() {
    }

    /**
     * Ties the camera to the preview surface; isCreated is updated before each call because
     * startScan checks it.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "SurfaceDestroyed");
            // Cleared first so that later startScan calls are refused until a new surface exists;
            // stopScan then closes the driver if it is open.
            isCreated = false;
            try {
                stopScan();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            isCreated = true;
            try {
                startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.d(TAG, "surfaceChanged");
        }

    };

    @Override
    public void setCameraIndex(int index) {
        operations.setCameraIndex(index);
    }

    @Override
    public boolean isCameraStopPreview() {
        // True only while paused; a stopped scanner returns false.
        return isPause;
    }

    @Override
    public void setScanSuccessListener(IScannerResult listener) {
        // The listener is stored in the CaptureHandler, the same handler that startScan passes to
        // operations.
        handler.setScannerListener(listener);
    }

    @Override
    public boolean isOpenLED() {
        boolean result = false;
        try {
            // Reports false both when the flash is off and when reading its status throws.
            result = operations.getFlashLightStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isOpenIndicatorLED() {
        boolean result = false;
        try {
            result = operations.getIndicatorLightStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IScanner getScannerManager() {
        // The view is its own controller.
        return this;
    }

    @Override
    public ScannerStatus getScannerStatus() {
        // Example: isOpened true with isPause false gives STARTED, and isOpened false gives STOP
        // whatever isPause holds.
        ScannerStatus status = ScannerStatus.STOP;
        if (isOpened) {
            if (isPause)
                status = ScannerStatus.PAUSED;
            else
                status = ScannerStatus.STARTED;
        }
        return status;
    }


    public void takePicture() {
        operations.takePicture();
    }
}
