/*
 * Full-screen activity that hosts a ScannerFrameLayout, starts scanning, and returns the first
 * decoded barcode to its caller as an activity result. The view doubles as the IScanner
 * controller, and this activity registers itself as the listener so scanCompleted receives each
 * ScannerResult. Back finishes with RESULT_CANCELED. A successful scan stops the camera, packs the
 * text, format and image bytes into the result Intent, and finishes.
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

public class ScannerActivity extends Activity implements IScannerResult {
    public final static String TAG = "ScannerActivity";
    IScanner scanner = null;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects requestWindowFeature once content
        // has been set.
        setFullScreen();
        ScannerFrameLayout mScannerView = new ScannerFrameLayout(this);
        setContentView(mScannerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scanner = mScannerView;
        // On devices where SystemUtil.isQ1() holds, CAMERA_INDEX_1 is chosen here, before
        // startScan, so the index is already set when the camera is opened.
        if (SystemUtil.isQ1()) {
            scanner.setCameraIndex(IScanner.CAMERA_INDEX_1);
        }
        scanner.setScanSuccessListener(this);
        // In onCreate the surface usually does not exist yet, so ScannerFrameLayout.startScan
        // returns early; scanning then begins from its surfaceCreated callback.
        scanner.startScan();
    }

    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void scanCompleted(ScannerResult scannerResult) {
        scanner.stopScan();
        Intent i = new Intent(getIntent().getAction());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Bundle b = new Bundle();
        b.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT",
                scannerResult.getResult());
        b.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT",
                scannerResult.getResultFormat().toString());
        b.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP",
                scannerResult.getBarcodeBitmap());
        i.putExtras(b);
        setResult(RESULT_OK, i);
        finish();
    }
}
