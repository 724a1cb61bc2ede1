/*
 * Shows a full-screen barcode scanner and returns the decoded result to the activity that launched
 * it. The scanner view is also the IScanner, so camera pause and resume follow this activity's
 * lifecycle. When a scan completes, scanning stops and the text, format and barcode image bytes go
 * back as extras with RESULT_OK; the Back key returns RESULT_CANCELED instead.
 */
package com.brarovik.barcode.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.util.SystemUtil;

public class ScannerActivity2 extends Activity implements IScannerResult {
	public static final String TAG = "ScannerActivity2";

	IScanner scanner = null;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFullScreen calls requestWindowFeature, which has to run before setContentView on the
		// next lines.
		setFullScreen();
		ScannerFrameLayout2 mScannerView = new ScannerFrameLayout2(this);
		setContentView(mScannerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The view itself implements IScanner, and every later scanner call goes through this
		// field.
		scanner = mScannerView;
		//for Q1 front camera and back camera
		if(SystemUtil.isQ1()) {
			scanner.setCameraIndex(IScanner.CAMERA_INDEX_1);
		}
		// The listener is registered before startScan so that any completed scan reaches
		// scanCompleted.
		scanner.setScanSuccessListener(this);
		scanner.startScan();
	}

	protected void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		// Resume the Camera
		super.onResume();
		scanner.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanner.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancellation to the caller with no result intent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// disable the focus button and the camera button
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void scanCompleted(ScannerResult scannerResult) {
		scanner.stopScan();
		// The reply intent reuses the action of the intent that launched this activity.
		Intent intent = new Intent(getIntent().getAction());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		Bundle bundle = new Bundle();
		bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT", scannerResult.getResult());
		bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT", scannerResult.getResultFormat().toString());
		bundle.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP", scannerResult.getBarcodeBitmap());
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
