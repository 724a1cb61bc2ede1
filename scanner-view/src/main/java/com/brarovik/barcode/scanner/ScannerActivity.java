/*
 * Runs a full-screen barcode scanner. onCreate builds the view, camera manager and ZXing decoder.
 * onResume registers a surface callback whose surfaceCreated opens the camera and starts an
 * autofocus loop through the handler, and each preview frame is passed to decode. decode picks
 * ZBar or ZXing from a preference whose default depends on the device model; a miss requests
 * another frame, and a hit beeps and hands over the text, the format and a JPEG of the frame. In
 * default mode the result goes to the caller through setResult and the activity finishes; when
 * isCustom is true it goes to getResault instead. onPause resets the camera and drops the
 * callback, so the cycle starts again on the next resume.
 */
package com.brarovik.barcode.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.brarovik.barcode.camera.AutoFocusCallbackImpl;
import com.brarovik.barcode.camera.CameraConfigurationManager;
import com.brarovik.barcode.decode.BarcodeDecoder;
import com.brarovik.barcode.decode.DecodeResult;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.util.SystemUtil;
import com.brarovik.util.TransferArg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 该类为上层调用接口，包括扫描设置，成像展示等扫描相关。
 *
 */
public class ScannerActivity extends Activity {
    private static final String APP_TAG = "scanner";
    protected ScannerView mScannerView;
    private SurfaceHolder mSurfaceHolder;
    private CameraManager mCameraManager;
    private BarcodeDecoder mBarcodeDecoder;
    private InnerSurfaceHolderCallback mInnerSurfaceHolderCallback;
    private AssetManager assetManager;
    private CameraConfigurationManager manager;
    private ViewfinderResultPointCallback resultPointCallback;
    private Intent intent;
    private String formatStandard;
    public static final String DEFAULT_ARG = "DEFAULT_ARG";
    /**
     * Stays null unless the launching intent carries DEFAULT_ARG, and is put back unchanged into
     * the result intent.
     */
    private TransferArg transferArg = null;
    private AudioManager audioManager;
    /**
     * Null when the beep asset could not be loaded or in custom mode; decode then falls back to
     * the audio manager's click effect.
     */
    private MediaPlayer mediaPlayer;
    private static final float BEEP_VOLUME = 0.90f;
    private Point Area;
    private Point position;
    /**
     * Static, so it is shared by all instances, and each onCreate replaces it with a new scanner
     * set to density 3.
     */
    private static ImageScanner scanner;
    private static final String TAG = "ScannerActivity";
    /**
     * onCreate reads this after super.onCreate, so a subclass must set it before then. When true,
     * onCreate skips all view, camera and audio setup, and those fields stay null unless the
     * subclass supplies them.
     */
    public boolean isCustom = false;
	long start=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isCustom) {
            // The window feature must be requested before setContentView, which is why full-screen
            // is set up first.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // -------------设置全屏---------------
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            assetManager = getAssets();
            // Must come after assetManager is assigned, because buildMediaPlayer opens the beep
            // asset through that field.
            mediaPlayer = buildMediaPlayer(this);

            mScannerView = new ScannerView(this);
            setContentView(mScannerView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            resultPointCallback = new ViewfinderResultPointCallback(mScannerView.getTransparentView());

            intent = getIntent();
            // May be null when the extra is absent; it is passed as is to BarcodeDecoder.
            formatStandard = intent.getStringExtra("decodeformat");
            TransferArg arg = (TransferArg) intent.getSerializableExtra(DEFAULT_ARG);
            if (arg != null) {
                transferArg = arg;
            }
            mSurfaceHolder = mScannerView.getSurfaceHolder();
            manager = new CameraConfigurationManager(this);
            mInnerSurfaceHolderCallback = new InnerSurfaceHolderCallback();
            // Passing the preview callback here is what routes each camera frame into decode.
            mCameraManager = new CameraManager(this, new InnerCameraPreviewCallback(manager),
                    new AutoFocusCallbackImpl(this), manager);
            mBarcodeDecoder = new BarcodeDecoder(formatStandard, resultPointCallback);
        }

        // 默认设备是M0,Q0,Q1使用zbar解析库，其他机型使用ZXing解析库
        scanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third column and every third row.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    /**
     * -------------设置全屏---------------
     */
    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * -------------进入准备状态---------------
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The surface callback is added on every resume and removed in onPause, so surfaceCreated
        // reopens the camera after each pause. A custom screen that skipped them in onCreate has no
        // holder.
        if (null != mSurfaceHolder) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceHolder.addCallback(mInnerSurfaceHolderCallback);
        }
    }

    @Override
    protected void onPause() {
        // Both checks are needed because custom mode leaves the camera manager and holder null.
        if (null != mCameraManager) {
            mCameraManager.resetCamera();
        }

        if (null != mSurfaceHolder) {
            mSurfaceHolder.removeCallback(mInnerSurfaceHolderCallback);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the scan with RESULT_CANCELED. Focus and camera keys are consumed, so their
        // default handling does not run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理自动对焦消息，持续请求自动对焦
     *
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // AUTO_FOCUS requests autofocus again. Focusing therefore repeats for as long as
                // these messages arrive.
                case CameraManager.AUTO_FOCUS:
                    Log.d(TAG, "自动对焦");
                    mCameraManager.requestAutoFocus(handler);
                    break;
            }
        }
    };

    /**
     * 内部类：表面回调函数
     *
     */
    private class InnerSurfaceHolderCallback implements SurfaceHolder.Callback2 {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        /**
         *
         * 开启Camera 自动对焦 进入自动对焦模式
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A null result means the camera could not be set up; the scan is cancelled just as
            // with the back key.
            if (null == mCameraManager.initCamera(holder)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            Log.d(TAG, "开始自动对焦");
            mCameraManager.requestAutoFocus(handler);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {

        }
    }


    /**
     * 内部类：用于回调返回预览图像数据
     *
     */
    private class InnerCameraPreviewCallback implements Camera.PreviewCallback {
        private CameraConfigurationManager manager;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null != camera) {
                // The preview size is read on every frame, so the width and height passed to
                // decode follow the current camera parameters.
                Camera.Size size = camera.getParameters().getPreviewSize();

                decode(data, size.width, size.height);
            }
        }

        public InnerCameraPreviewCallback(CameraConfigurationManager configManager) {
            super();
            this.manager = configManager;
        }
    }

    /**
     * 自定义模式下接收解码结果，子类可重写
     *
     */
    protected void getResault(Bundle bundle){
    	System.out.println("getResault");
    }
    /**
     * <p/>
     * 将预览数据(byte[] data)实例化成PlanarYUVLuminanceSource对象，
     * 根据设置使用ZBar或ZXing库解码，如果解码成功，返回解码结果（字符和编码类型），
     * 否则请求下一帧预览数据
     *
     */
    private void decode(byte[] data, int width, int height) {
        // The crop covers the whole frame; for a 640x480 preview it is Rect(0,0,640,480), so both
        // decoders and the rendered bitmap see the full picture.
        Rect r = new Rect(0, 0, width, height);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                r.left, r.top,
                r.width(), r.height(),
                false);
        DecodeResult decodeResult = null;
        if (null != source) {
			// Read on every frame. For the three listed models the preference defaults to ZBar and
			// for all others to ZXing; a stored value overrides either default.
			String model = SystemUtil.getsystemPropertie("ro.product.model");
			int decodeType=0;
			if(model.equalsIgnoreCase("wizarHAND_M0")||model.equalsIgnoreCase("wizarHAND_Q0")||model.equalsIgnoreCase("wizarHAND_Q1")){
				decodeType=getPrefIntValue("preferences_camera_decode_zixing_or_zbar",IScanner.DECODE_TYPE_ZBAR);
			}else{
				decodeType=getPrefIntValue("preferences_camera_decode_zixing_or_zbar",IScanner.DECODE_TYPE_ZIXING);
			}

            if(decodeType==IScanner.DECODE_TYPE_ZBAR){
            	// ZBar库解码
				Image barcode = new Image(width, height, "Y800");
				barcode.setData(data);
				int result = scanner.scanImage(barcode);
				SymbolSet symbol = scanner.getResults();
				// A frame in which the scanner reports one or more symbols produces a result. A count
				// of 0 leaves decodeResult null, and the next frame is requested.
				if (result > 0) {
					String resultStr="";
					String resultStrFormat="";
					// Each pass overwrites both strings, so when several symbols are found only
					// the last one in the set is returned. The type is turned into a string and
					// mapped by getBarcodeFormatForZBar.
					for (Symbol sym : symbol) {
						resultStr = sym.getData();
						resultStrFormat = "" + sym.getType();
					}
					decodeResult = new DecodeResult(resultStr, SystemUtil.getBarcodeFormatForZBar(resultStrFormat), null);
				}
			}else{
				// ZXing库解码
				decodeResult = mBarcodeDecoder.decode(source);
			}
        }
        if (null == decodeResult) {
            // invalidate redraws the overlay, and the request for the next frame keeps scanning
            // going after each miss.
            mScannerView.invalidate();
            mCameraManager.requestPreviewFrame();

        } else {
            // ---------------获得解码结果，显示解码图片、支持格式等-------------
            Bitmap barcodeBitmap = source.renderCroppedGreyscaleBitmap();

            // Plays the prepared beep; without a player it uses the click effect at BEEP_VOLUME,
            // 0.9.
            if (null != mediaPlayer) {
                mediaPlayer.start();
            } else {
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, BEEP_VOLUME);
            }
            if (!isCustom) {
                Log.d(TAG, "find a barcode");

                // The result intent reuses the action of the intent that started the scan.
                Intent resultIntent = new Intent(getIntent().getAction());
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                Bundle bundle = new Bundle();
                bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT", decodeResult.getText());
                bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT",
                        SystemUtil.getBarcodeFormat(decodeResult.getBarcodeFormat()));

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 50 here keeps the byte array carried in the result intent smaller than
                // the quality 100 used in custom mode.
                barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                bundle.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP", bos.toByteArray());
                resultIntent.putExtra(DEFAULT_ARG, transferArg);
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);

                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT", decodeResult.getText());
                bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT",
                        SystemUtil.getBarcodeFormat(decodeResult.getBarcodeFormat()));

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bundle.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP", bos.toByteArray());
                getResault(bundle);
            }
        }
    }

    /**
     *  蜂鸣
     *
     */
    private MediaPlayer buildMediaPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Rewinding on completion makes every later start play the beep from its beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.seekTo(0);
            }
        });

        try {
            // Any IOException from opening, setting up or preparing the asset releases the player
            // and makes the method return null.
            AssetFileDescriptor file = assetManager.openFd("beep.ogg");

            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed in finally, whether or not setDataSource succeeds.
                file.close();
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    private int getPrefIntValue(String key, int defValue) {
        // Reads the default shared preferences on every call; decode calls it once per frame.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defValue);
    }

    /**
     * Area and position are only stored and returned here; nothing in this class reads them.
     */
    public Point getArea() {
        return Area;
    }

    public void setArea(Point area) {
        Area = area;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }
}
