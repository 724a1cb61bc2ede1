/*
 * A RelativeLayout that stacks a camera preview surface, a full-size TransparentView overlay and a
 * torch toggle button, and passes the scan, LED and lifecycle calls to one ScannerImpl built in
 * its constructor. All three constructors run the same initialization, which creates the
 * ScannerImpl first because the light button reads its stored LED flag. The camera index is
 * written to the default shared preferences, where ScannerImpl reads it when it next opens the
 * camera. The view never calls onResume or onPause itself, and without onResume the surface
 * callback that opens the camera is never registered.
 */
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brarovik.barcode.scanner.impl.ScannerImpl;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.util.ImageBytesUtil;

public class ScannerRelativeLayout extends RelativeLayout implements IScanner, IScanLayout {

    private static final String TAG = "ScannerRelativeLayout";

    public static final boolean IS_DEBUG = true;

    public static final String KEY_RESOLUTION = "resolution";

    public static final String KEY_ENCODE_FORMAT = "encode_format";

    public static final String KEY_IS_LED_OPEN_CLODE = "led_is_open_close";

    public static final String KEY_LED_OPEN_TIME = "led_open_time";

    public static final String KEY_LED_CLOSE_TIME = "led_close_time";

    /**
     * Created once in initialization and never replaced; every delegating method below assumes it
     * is non-null.
     */
    private ScannerImpl scannerManager;
    private Context context;
    private TransparentView transparentView;

    private Drawable lightOff;
    private Drawable lightOn;
    private ImageButton button;

    public ScannerRelativeLayout(Context context) {
        super(context);
        initialization(context);
    }

    public ScannerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialization(context);
    }

    public ScannerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context);
    }

    /**
     * 设置前后端摄像头
     *
     * @param isFrontFacingCamera ture: 前端摄像头</br>
     *                            false：后端摄像头
     */
    @Deprecated
    public void setFrontFacingCamera(boolean isFrontFacingCamera) {
        // commit() writes synchronously before this returns.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (isFrontFacingCamera) {
            editor.putInt("preferences_camera_faceing", Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            editor.putInt("preferences_camera_faceing", Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        editor.commit();
    }

    /**
     * @param cameraIndex 摄像头序号
     */
    @Override
    public void setCameraIndex(int cameraIndex) {
        // Writes the same key that ScannerImpl's startCamera and surfaceCreated read, so the new
        // index takes effect only at the next camera open; a stored -1 is read there as camera 0.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("preferences_camera_index", cameraIndex);
        editor.commit();
    }

    /**
     * Builds the torch toggle, a container that hugs the left edge at full height with one
     * ImageButton whose icon matches the stored LED flag. It must run after scannerManager exists,
     * and it assigns the button, lightOn and lightOff fields that the click listener uses.
     */
    private View prepareLightDrawable() {
        RelativeLayout lightLayout = new RelativeLayout(context);
        button = new ImageButton(context);
        lightOff = ImageBytesUtil.getLightOffDrawable();

        lightOn = ImageBytesUtil.getLightOnDrawable();
        if (scannerManager.isOpenLED()) {
            button.setBackgroundDrawable(lightOn);
            openLED();
        } else {
            button.setBackgroundDrawable(lightOff);
            closeLED();
        }

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice reads the stored flag rather than the icon, and openLED and closeLED
                // change the torch and that flag only while the scanner is STARTED.
                if (scannerManager.isOpenLED()) {
                    button.setBackgroundDrawable(lightOff);
                    closeLED();
                } else {
                    button.setBackgroundDrawable(lightOn);
                    openLED();
                }

            }
        });

        // Wrap-content width and match-parent height, so the button column spans the full height
        // of this layout at its left side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.alignWithParent = true;

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        button.setLayoutParams(buttonLayoutParams);
        lightLayout.setLayoutParams(layoutParams);

        lightLayout.setBackgroundColor(0x262626);

        lightLayout.addView(button);

        return lightLayout;
    }

    @Override
    public boolean openLED() {
        return scannerManager.openLED();
    }

    @Override
    public boolean closeLED() {
        return scannerManager.closeLED();
    }

    /**
     * Children are drawn in the order they are added, so the preview sits at the bottom, the
     * overlay above it and the light button on top.
     */
    private void initialization(Context context) {
        if (IS_DEBUG)
            Log.v(TAG, "initialization");
        this.context = context;
        scannerManager = new ScannerImpl(getContext());
        addView(scannerManager.getSurfaceView(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        transparentView = new TransparentView(context);
        // The light view is built before the overlay is added but is attached after it, which
        // keeps the button clickable above the TransparentView.
        View lightView = prepareLightDrawable();
        addView(transparentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(lightView);
        // A ViewGroup skips its own onDraw by default, and clearing this flag lets this layout
        // draw.
        setWillNotDraw(false);
    }

    @Override
    public void onResume() {
        scannerManager.onResume();
    }

    @Override
    public synchronized void onPause() {
        scannerManager.onPause();
    }

    @Override
    public synchronized void pauseScan(boolean isStandBy) {
        scannerManager.pauseScan(isStandBy);
    }

    @Override
    public synchronized void stopScan() {
        scannerManager.stopScan();
    }

    @Override
    public boolean isCameraStopPreview() {
        return scannerManager.isCameraStopPreview();
    }

    @Override
    public void setAnimation(Animation mAnimation) {
        // Only passes the animation to View; the scanner is not involved.
        super.setAnimation(mAnimation);
    }

    @Override
    public void startScan() {
        scannerManager.startScan();
    }

    @Override
    public void setScanSuccessListener(IScannerResult iScanSuccessListener) {
        scannerManager.setScanSuccessListener(iScanSuccessListener);
    }

    @Override
    public boolean isOpenLED() {
        return scannerManager.isOpenLED();
    }

    @Override
    public boolean openIndicatorLED() {
        return scannerManager.openIndicatorLED();
    }

    @Override
    public boolean closeIndicatorLED() {
        return scannerManager.closeIndicatorLED();
    }

    @Override
    public ScannerStatus getScannerStatus() {
        return scannerManager.getScannerStatus();
    }

    @Override
    public IScanner getScannerManager() {
        // Returns the same ScannerImpl this view delegates to, so calls made through it change
        // this view's scanner state.
        return scannerManager;
    }

    @Override
    public boolean isOpenIndicatorLED() {
        return scannerManager.isOpenIndicatorLED();
    }
}
