/*
 * Runs a three-state machine (STOP, STARTED, PAUSED) over one camera driver and one
 * CaptureHandler. startScan marks the scanner STARTED and opens the camera at once only if the
 * preview surface already exists; otherwise surfaceCreated opens it when the holder is ready,
 * which needs onResume to have registered this object as the holder callback. pauseScan sends the
 * handler a message, while stopScan and onPause release the handler and camera, with onPause
 * keeping the status so that the next resume or start reopens them. The torch and indicator flags
 * are reapplied after each successful open in startCamera.
 */
package com.brarovik.barcode.scanner.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brarovik.barcode.camera.CameraManagerTmp;
import com.brarovik.barcode.decode.CaptureHandler;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.util.SystemUtil;

/**
 * Drives the camera preview surface and the decode handler; scanner state and
 * LED settings are kept in the default shared preferences.
 */
public class ScannerImpl implements SurfaceHolder.Callback,IScanner {

	private static final String APP_TAG = ScannerImpl.class.getSimpleName();
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startScan opens the camera directly
	 * only while it is true.
	 */
	private boolean hasSurface;
	/**
	 * Passed to CaptureHandler only when a handler is created, so a listener set later reaches the
	 * next handler and not the running one.
	 */
	private IScannerResult mIScanSuccessListener;

	/**
	 * Created in startCamera and set back to null by stopScan and onPause.
	 */
	private CaptureHandler handler;
	private SurfaceView mSurfaceViewPreview;
	private IScanner.ScannerStatus status = IScanner.ScannerStatus.STOP;
	private SharedPreferences prefs = null;
	/**
	 * Initialises the CameraManagerTmp singleton here, before any other method calls getInstance
	 * on it.
	 */
	public ScannerImpl(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mSurfaceViewPreview = new SurfaceView(context);
		CameraManagerTmp.init(context);
		SystemUtil.initContext(context);
	}

	public SurfaceView getSurfaceView() {
		return mSurfaceViewPreview;
	}

	@Override
	public void startScan() {
		Log.d(APP_TAG, "startScan ... " + status);
		// From STOP, or with no handler (none built yet, or released by onPause), the camera opens
		// now only if the surface exists. Otherwise surfaceCreated opens it later, because the
		// status is already STARTED. When already STARTED with a handler, nothing happens.
		if (status == IScanner.ScannerStatus.STOP || handler == null) {
			status = IScanner.ScannerStatus.STARTED;
			if (hasSurface) {
				SurfaceHolder holder = mSurfaceViewPreview.getHolder();
				startCamera(holder);
			}
		} else if(status == IScanner.ScannerStatus.PAUSED){
			status = IScanner.ScannerStatus.STARTED;
			handler.sendEmptyMessage(CaptureHandler.START_PREVIEW);
		}
	}
	
	/**
	 * The handler is created once and reused, and the decode type is read only at that point. A
	 * failed open is logged, and neither the LED restore nor START_PREVIEW follows.
	 */
	private void startCamera(SurfaceHolder holder){
		if (handler == null) {
			int decodeType = prefs.getInt("preferences_camera_decode_zixing_or_zbar", IScanner.DECODE_TYPE_ZIXING);
			handler = new CaptureHandler(mIScanSuccessListener, decodeType);
		}
		try {
			int cameraIndex = prefs.getInt("preferences_camera_index", IScanner.CAMERA_INDEX_0);
			// A stored -1 becomes camera 0, and any other value goes to openDriver unchanged.
			if (cameraIndex == -1) {
				cameraIndex = IScanner.CAMERA_INDEX_0;
			}
			Log.d(APP_TAG, "open cameraIndex = " + cameraIndex + ", holder " + holder.isCreating());
			CameraManagerTmp.getInstance().openDriver(holder, cameraIndex);

		} catch (Exception e) {
			Log.e(APP_TAG, "无法初始化摄像头!");
			return;
		}
		// Both callers reach this point only with the status STARTED, so openLED and
		// openIndicatorLED act here instead of returning false.
		if (isOpenLED()) {
			openLED();
		}
		if (isOpenIndicatorLED()) {
			openIndicatorLED();
		}

		handler.sendEmptyMessage(CaptureHandler.START_PREVIEW);

	}

	@Override
	public void stopScan() {
		Log.d(APP_TAG, "stopScan ..." + status);
		// PAUSED only sends DECODE_FAILED (when a handler exists) and keeps the status PAUSED; the
		// handler and camera stay open.
		if (status == IScanner.ScannerStatus.STARTED) {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			// closeDriver runs even when no camera was opened, for example when the scanner was
			// STARTED but still waiting for its surface.
			CameraManagerTmp.getInstance().closeDriver();
			status = IScanner.ScannerStatus.STOP;
		}
		else if(status == IScanner.ScannerStatus.PAUSED && handler != null){
			handler.sendEmptyMessage(CaptureHandler.DECODE_FAILED);
		}
	}
	
	@Override
	public void pauseScan(boolean isStandBy){
		Log.d(APP_TAG, " ..." + status);
		if (status == IScanner.ScannerStatus.STARTED) {
			// closeLED runs while the status is still STARTED, because after the change to PAUSED
			// it would return false. It also stores false, so the torch stays off when startCamera
			// later restores the flags.
			closeLED();
			status = IScanner.ScannerStatus.PAUSED;
			// No handler until the surface exists; startScan then opens the camera.
			if (handler != null) {
				// isStandBy only selects which message the handler gets; in both cases the handler
				// is kept and the camera stays open.
				if(isStandBy){
					handler.sendEmptyMessage(CaptureHandler.STOP_DECODE);
				} else{
					handler.sendEmptyMessage(CaptureHandler.STOP_PREVIEW);
				}
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(APP_TAG, "onResume ... , status = " + status + ", hasSurface " + hasSurface);
		SurfaceHolder surfaceHolder = mSurfaceViewPreview.getHolder();
		// Registering here is what lets surfaceCreated and surfaceDestroyed reach this object, and
		// until it happens hasSurface stays false. setType is deprecated and ignored from API 11
		// on.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// After onPause released the handler, startScan takes its first branch and reopens the
		// camera if the surface is present.
		if (status == IScanner.ScannerStatus.STARTED) {
			startScan();
		}
			
	}

	@Override
	public void onPause() {
		Log.d(APP_TAG, "onPause ..., " + status);
		// The handler and camera are released while STARTED or PAUSED, and the status is kept:
		// onResume (from STARTED) or the next startScan (from PAUSED) opens them again.
		if (status != IScanner.ScannerStatus.STOP) {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			CameraManagerTmp.getInstance().closeDriver();
		}
	}

	@Override
	public boolean openLED() {
		Log.d(APP_TAG, "openLed ..." + status);
		// The stored flag and the torch change together and only while STARTED; a PAUSED or
		// STOPPED scanner returns false and leaves both as they were.
		if (status == IScanner.ScannerStatus.STARTED) {
			putLed(true);
			CameraManagerTmp.getInstance().enableTorchFlashLight(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean closeLED() {
		Log.d(APP_TAG, "closeLed ..." + status);
		if (status == IScanner.ScannerStatus.STARTED) {
			putLed(false);
			CameraManagerTmp.getInstance().enableTorchFlashLight(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean openIndicatorLED() {
		Log.d(APP_TAG, "openIndicatorLED ..." + status);
		if (status == IScanner.ScannerStatus.STARTED) {
			putIndicatorLED(true);
			CameraManagerTmp.getInstance().enableIndicatorLight(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean closeIndicatorLED() {
		Log.d(APP_TAG, "closeIndicatorLED ..." + status);
		if (status == IScanner.ScannerStatus.STARTED) {
			putIndicatorLED(false);
			CameraManagerTmp.getInstance().enableIndicatorLight(false);
			return true;
		}
		return false;
	}

	@Override
	public void setCameraIndex(int targetCameraIndex) {

		// Same key that the layout's setCameraIndex writes; it takes effect at the next camera
		// open.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("preferences_camera_index", targetCameraIndex);
		// 提交字段
		editor.commit();
	}

	@Override
	public boolean isCameraStopPreview() {
		if (status == IScanner.ScannerStatus.STARTED) {
			return true;
		}
		return false;
	}

	@Override
	public void setScanSuccessListener(IScannerResult listener) {
		mIScanSuccessListener = listener;
	}

	@Override
	public boolean isOpenLED() {
		// Defaults to true, so on a fresh install the torch is switched on when the camera first
		// opens.
		return prefs.getBoolean("preferences_front_light", true);
	}
	
	@Override
	public boolean isOpenIndicatorLED() {
		// Defaults to false, unlike the torch flag.
		return prefs.getBoolean("preferences_Indicator_led", false);
	}

	private void putLed(boolean isOpenLED) {
		// Writes only when the value changes, which saves a synchronous commit on repeated calls.
		if (isOpenLED != isOpenLED()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("preferences_front_light", isOpenLED);
			editor.commit();
		}
	}

	private void putIndicatorLED(boolean isOpenLED) {
		if (isOpenLED != isOpenIndicatorLED()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("preferences_Indicator_led", isOpenLED);
			editor.commit();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(APP_TAG, "surfaceCreated hasSurface " + hasSurface);
		// Only the first callback after a destroy counts, because hasSurface is already true for
		// any repeat.
		if (!hasSurface) {
			hasSurface = true;
			// Only a STARTED scanner opens the camera here; a PAUSED or STOPPED one waits for
			// startScan.
			if (status == IScanner.ScannerStatus.STARTED) {
				try {
					int cameraIndex = prefs.getInt("preferences_camera_index", IScanner.CAMERA_INDEX_0);
					if (cameraIndex == -1) {
						cameraIndex = IScanner.CAMERA_INDEX_0;
					}
					mSurfaceViewPreview.setVisibility(View.VISIBLE);
					Log.d(APP_TAG, "open cameraIndex = " + cameraIndex + ", holder " + holder.isCreating());
					CameraManagerTmp.getInstance().openDriver(holder, cameraIndex);

				} catch (Exception e) {
					Log.e(APP_TAG, "无法初始化摄像头!");
				}

				startCamera(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e(APP_TAG, "surfaceChanged hasSurface " + hasSurface);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(APP_TAG, "surfaceDestroyed hasSurface " + hasSurface);
		// Only clears the flag, and the camera stays open until onPause or stopScan releases it.
		hasSurface = false;
	}

	@Override
	public ScannerStatus getScannerStatus() {
		return status;
	}

	/**
	 * Read only when startCamera creates a handler, so a change applies after stopScan or onPause
	 * has released the current one.
	 */
	public void setDecodeLibrary(int decodeType) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("preferences_camera_decode_zixing_or_zbar", decodeType);
		// 提交字段
		editor.commit();
	}
}
