/*
 * Full-screen activity that shows a ScannerRelativeLayout, uses it as the IScanner controller, and
 * returns the first decoded barcode to its caller. onCreate sets the window flags, installs the
 * view, picks the camera, registers this activity as the result listener and starts scanning;
 * onResume and onPause are forwarded to the scanner. A scan result stops the scanner and finishes
 * with RESULT_OK plus the text, format and image bytes; Back finishes with RESULT_CANCELED.
 */
package com.brarovik.barcode.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.util.SystemUtil;

public class ScannerActivity1 extends Activity implements IScannerResult {
    IScanner scannerManager = null;
    public final static String TAG = "ScannerActivity";

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because requestWindowFeature fails once content is set.
        setFullScreen();
        ScannerRelativeLayout mScannerView = new ScannerRelativeLayout(this);
        setContentView(mScannerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scannerManager = mScannerView;
        // The camera index is set ahead of startScan so it already applies when scanning begins.
        if (SystemUtil.isQ1()) {
            scannerManager.setCameraIndex(IScanner.CAMERA_INDEX_1);
        }
        scannerManager.setScanSuccessListener(this);
        scannerManager.startScan();
    }

    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerManager.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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
        scannerManager.stopScan();
        // The reply Intent reuses the launching Intent's action; callers read its extras by these
        // full key strings, not by the short keys in ScannerConstant.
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
