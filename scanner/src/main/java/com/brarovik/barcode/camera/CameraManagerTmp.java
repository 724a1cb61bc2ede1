package com.brarovik.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.camera.open.OpenCamera;
import com.google.zxing.client.android.camera.open.OpenCameraInterface;
import com.brarovik.barcode.scanner.ScannerFrameLayout2;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding. <br>
 * configManager: 摄像头解析参数。 <br>
 * autoFocusCallback: 自动聚焦回调接口。 <br>
 * previewCallback：预览回调接口。
 */
public final class CameraManagerTmp {
	/**
	 * Set only by init(); getInstance() returns null until init() has run, and later init() calls
	 * keep the first instance and its context.
	 */
	private static CameraManagerTmp cameraManagerTmp;
	static final int SDK_INT;

	static {
		int sdkInt;
		try {
			sdkInt = Build.VERSION.SDK_INT;
		} catch (NumberFormatException nfe) {
			// The fallback counts as a very new platform, so useOneShotPreviewCallback becomes
			// true.
			sdkInt = Build.VERSION_CODES.CUR_DEVELOPMENT;
		}
		SDK_INT = sdkInt;
	}

	private final CameraConfigurationManager configManager;
	private OpenCamera camera;
	private boolean previewing;
	private final boolean useOneShotPreviewCallback;
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;
	private static final String APP_TAG = ScannerFrameLayout2.class
			.getSimpleName();

	public static void init(Context context) {
		if (cameraManagerTmp == null) {
			cameraManagerTmp = new CameraManagerTmp(context);
		}
	}

	public static CameraManagerTmp getInstance() {
		return cameraManagerTmp;
	}
	/** 私有化构造函数，单例模式 */
	private CameraManagerTmp(Context context) {
		this.configManager = new CameraConfigurationManager(context);
		// With one-shot callbacks each request delivers a single frame, so every decode must call
		// requestPreviewFrame again. The repeating callback keeps firing until stopPreview clears
		// it.
		useOneShotPreviewCallback = SDK_INT > Build.VERSION_CODES.CUPCAKE;// 当前的Android系统版本是否高于1.5？
		previewCallback = new PreviewCallback(configManager,
				useOneShotPreviewCallback);
		autoFocusCallback = new AutoFocusCallback();
	}

	 /** 
     * Opens the camera driver and initializes the hardware parameters. Camera==null的时候 
     * 通过holder初始化SurfaceView和配置相机参数。 
     *  
     * @param holder 
     *            The surface object which the camera will draw preview frames 
     *            into. 
     * @param index 
     *            要打开的摄像头序号。 
     * @throws IOException 
     *             Indicates the camera driver failed to open. 
     */  
    public void openDriver(SurfaceHolder holder,int index) throws IOException {  
        // 如果camera为空，初始化SurfaceView和打开摄像头  
        if (camera == null) {  
        	// 请求打开摄像头
        	camera = OpenCameraInterface.open(index);

            // A null from open() is reported as IOException, so callers handle every open failure
            // in one catch.
            if (camera == null) {  
                throw new IOException();  
            }  
            // 设置holder(保持SurfaceView)相机使用并显示  
            try {
                camera.getCamera().setPreviewDisplay(holder);  
            } catch (IOException e) {
                // Released, so the next open sets the camera up again.
                closeDriver();
                throw e;
            }
            // 对相机参数进行设置  
            configManager.initFromCameraParameters(camera);  
            // Setup runs only on the first open. A later call while a camera is open ignores the
            // new holder and index until closeDriver().
            configManager.setDesiredCameraParameters(camera, true);  
        }  
    } 
    //开关闪灯
    public void enableOrDisableFlashLight() {
    	Camera.Parameters p;
    	if (camera != null) {
        	p = camera.getCamera().getParameters();
        	Log.d(APP_TAG,"FlashMode is " + p.getFlashMode());
        	if(Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())){
        		FlashlightManager.disableFlashlight(camera.getCamera());
        	}else{
        		FlashlightManager.enableFlashlight(camera.getCamera());
        	}
        }
	}
    
    
	public void enableTorchFlashLight(boolean enable) {
		if (camera != null) {
			if (enable) {
				FlashlightManager.enableFlashlight(camera.getCamera());
			} else {
				FlashlightManager.disableFlashlight(camera.getCamera());
			}
		}
	}
	public void enableIndicatorLight(boolean enable) {
		if (camera != null) {
			Camera.Parameters p = camera.getCamera().getParameters();
			if (enable) {
				// Vendor parameter key, passed as is; it only takes effect through setParameters()
				// below.
				p.set("barcode-position-led", "on");
			} else {
				p.set("barcode-position-led", "off");
			} 
			camera.getCamera().setParameters(p);
		}
	}

	/**
	 * Returns true only when the flash mode is torch, and false when no camera is open.
	 */
	private boolean isOpenLEDFromCameraParameter() {
		if (camera != null) {
			Camera.Parameters p = camera.getCamera().getParameters();
			Log.d(APP_TAG, "FlashMode is " + p.getFlashMode());
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode())) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public Point getCameraResolution(){
		return configManager.getCameraResolution();
	}
	  //关闭摄像头  
	public void closeDriver() {
		if (camera != null) {
			// Call stopPreview() first. This leaves previewing unchanged, and startPreview() does
			// nothing while previewing is true, even on a reopened camera.
			camera.getCamera().release();
			camera = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
    public void startPreview() {  
    	Log.e(APP_TAG,"camera " + camera + ", is previewing = " + previewing);
        // The previewing guard makes repeated calls harmless.
        if (camera != null && !previewing) {  
            camera.getCamera().startPreview();  
            previewing = true;  
        }  
    }  

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
    public void stopPreview() {
        if (camera != null && previewing) {
            // Only the repeating callback has to be cleared; a one-shot callback is used up after
            // one frame.
            if (!useOneShotPreviewCallback) {
                camera.getCamera().setPreviewCallback(null);
            }
            camera.getCamera().stopPreview();
            // The handlers are cleared so neither callback has a target until the next request
            // sets one.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            //previewing置为false，下次强制从startPreview中预览
            previewing = false;
        }
    }

	/**
	 * decodeThread to request a single preview frame, which will be delivered
	 * to the handler and decoded.
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            The what field of the message to be sent.
	 */
    public void requestPreviewFrame(Handler handler, int message) {  
        // Frames are requested only while previewing; otherwise nothing is registered and no
        // decode message follows.
        if (camera != null && previewing) {  
            //将解码线程的handler传给预览回调接口，并于获取成功时发送解码消息  
            previewCallback.setHandler(handler, message);  
            if (useOneShotPreviewCallback) {  
                camera.getCamera().setOneShotPreviewCallback(previewCallback);  
            } else {  
                camera.getCamera().setPreviewCallback(previewCallback);  
            }  
        }  
    }  

	/**
	 * Asks the camera hardware to perform an autofocus.
	 * 
	 * @param handler
	 *            The Handler to notify when the autofocus completes.
	 * @param message
	 *            The message to deliver.
	 */
	public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {  
            //将handler传给自动聚焦回调接口，并于自动聚焦触发时发送消息  
            autoFocusCallback.setHandler(handler, message);  
            //调用自动聚焦，传入自动聚焦回调的实例对象  
            camera.getCamera().autoFocus(autoFocusCallback);  
        }  
    }
}
