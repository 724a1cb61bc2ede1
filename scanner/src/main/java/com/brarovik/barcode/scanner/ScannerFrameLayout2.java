/*
 * Thin FrameLayout that places a ScannerImpl's SurfaceView at full size and forwards each IScanner
 * call to that ScannerImpl, which holds all scanner state. Both constructors run init, so the
 * surface view is added before any scanner call can be made.
 */
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.brarovik.barcode.scanner.impl.ScannerImpl;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;

/**
 * View wrapper that forwards every scanner call to a ScannerImpl. It is built from code with a
 * Context, or inflated from XML.
 */
public class ScannerFrameLayout2 extends FrameLayout implements IScanner, IScanLayout {

    private static final String APP_TAG = ScannerFrameLayout2.class.getSimpleName();
    /**
     * Created in init and never reassigned, so every forwarded call reaches the same instance.
     */
    private ScannerImpl scannerManager;

    public ScannerFrameLayout2(Context context) {
        super(context);
        init();
    }

    public ScannerFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scannerManager = new ScannerImpl(getContext());
        addView(scannerManager.getSurfaceView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FrameLayout skips onDraw by default; this enables it.
        setWillNotDraw(false);
    }


    @Override
    public void startScan() {
        // Delegates directly; start conditions and camera handling live in ScannerImpl.
        scannerManager.startScan();
    }

    @Override
    public void stopScan() {
        scannerManager.stopScan();
    }

    @Override
    public void pauseScan(boolean isStandBy) {
        scannerManager.pauseScan(isStandBy);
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
     * Unlike ScannerFrameLayout, lifecycle calls are passed on, so the host activity's onResume
     * and onPause reach ScannerImpl.
     */
    @Override
    public void onResume() {
        scannerManager.onResume();
    }

    @Override
    public void setAnimation(Animation animation) {
        // Only the View animation is set; the scanner is untouched.
        super.setAnimation(animation);

    }

    @Override
    public void onPause() {
        scannerManager.onPause();
    }

    @Override
    public void setScanSuccessListener(IScannerResult iScanSuccessListener) {
        scannerManager.setScanSuccessListener(iScanSuccessListener);
    }

    @Override
    public void setCameraIndex(int targetCameraIndex) {
        scannerManager.setCameraIndex(targetCameraIndex);
    }

    @Override
    public boolean isCameraStopPreview() {
        return scannerManager.isCameraStopPreview();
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
        // Returns the inner ScannerImpl rather than this view, so calls made on the result bypass
        // the wrapper.
        return scannerManager;
    }

    @Override
    public boolean isOpenIndicatorLED() {
        return scannerManager.isOpenIndicatorLED();
    }

}
