/*
 * Drives one android.hardware.Camera for barcode scanning. It opens the camera and sets
 * orientation, preview size, scene mode and stabilization. It then attaches a SurfaceView and
 * feeds each preview frame to a DecodeThread, while a CaptureHandler drives autofocus for camera
 * 0. Calls must follow this order: getSurfaceView, openDriver, initParams, prepareDevice,
 * startPreview, then stopPreview and pauseDevice, with closeDriver last. The fields camera, size,
 * thread and handler pass state between these steps, so a skipped step leaves a null that a later
 * step dereferences. LED calls made while no camera is open only log.
 */
package com.brarovik.barcodescanner.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.brarovik.barcode.scanner.CaptureHandler;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcodescanner.autofocus.AutoCallback;
import com.brarovik.barcodescanner.common.Constants;
import com.brarovik.barcodescanner.decode.DecodeThread;
import com.brarovik.util.SystemProperties;
import com.brarovik.util.TerminalHelper;

import java.io.IOException;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraOperations {

	public interface CameraCallback {
		void cameraHasOpened();
	}

	private static final String TAG = "CameraOperations";
	/**
	 * A camera parameter key written through Camera.Parameters.set to switch the indicator LED
	 * between "on" and "off".
	 */
	private static final String PARAMETER_INDICATOR_LED_KEY = "barcode-position-led";
	private static final String PARAMETER_INDICATOR_LED_ON = "on";
	private static final String PARAMETER_INDICATOR_LED_OFF = "off";
	
	private Context context;
	private SurfaceView surfaceView;
	private int index;
	private int decodeType;
	private String previewSize;
	private boolean openLED;// 是否开启闪光灯
	private boolean openIndicatorLED;// 是否开启指示灯
	private PreviewSize size;
	private Camera camera; //SDK camera
	private AutoCallback autoCallback;
	/**
	 * Counts delivered preview frames; every tenth frame is logged.
	 */
	private int previewTimes = 0;
	private CameraPreviewCallback previewCallback;
	private DecodeThread thread;
	/**
	 * Timestamps of consecutive frames, used to log the interval between them. The first interval
	 * is measured from 0, so it logs the raw current time.
	 */
	private long firstTime = 0;
	private long secondTime = 0;
	private Handler handler;
	/**
	 * Static, so it is shared by every instance. It is true from startPreview (camera 0, not W1)
	 * until stopPreview.
	 */
	private static boolean isFocusingScan = false;//isFocusingScan为true,表示正在对焦扫描
	/**
	 * Filled in by openDriver. Before that it is empty, so isW1 and isQ1 return false.
	 */
	private String productModel = "";
	/**
	 * Set by takePicture and cleared by the next non-null preview frame after it has been passed
	 * to the decode thread.
	 */
	private boolean isTakePicture = false;
	
	public CameraOperations(Context context) {
		this.context = context;
	}

	public void setParams(int index, int decodeType, String previewSize, boolean openLED,
			boolean openIndicatorLED) {
		this.index = index;
		this.decodeType = decodeType;
		this.previewSize = previewSize;
		this.openLED = openLED;
		this.openIndicatorLED = openIndicatorLED;
	}
	
	public void setCameraIndex(int index){
		this.index = index;
	}

	public void openDriver() {
		// Any index other than 0 or 1 falls back to 0; for example, 5 becomes 0. W1 models are
		// then forced to camera 0 whatever was set.
		if (index != IScanner.CAMERA_INDEX_0 && index != IScanner.CAMERA_INDEX_1)
			index = IScanner.CAMERA_INDEX_0;
		// 此处判断条码接口是否为W1并做相应处理
		productModel = SystemProperties.get("ro.product.model");
		if (isW1()) {
			index = IScanner.CAMERA_INDEX_0;
		}
		
	
		Log.e(TAG, "index = " + index);
		// Camera.open throws a RuntimeException if the camera cannot be connected.
		camera = Camera.open(index);
		

	}

	/**
	 * Needs openDriver and getSurfaceView first, because camera and surfaceView are used here.
	 * setPreviewSize fills size, which prepareDevice reads. If setPreviewDisplay throws an
	 * IOException, it is only printed and the setup carries on.
	 */
	public void initParams(CaptureHandler handler) {
		setOrientation(index);
		// 设置摄像头预览的分辨率
		setPreviewSize();
		// 设置解码类型
		checkDecodeType();
		previewCallback = new CameraPreviewCallback();
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void prepareDevice(CaptureHandler handler) {
		
		// A new DecodeThread is made on every call, so startPreview always starts the thread
		// created here.
		thread = new DecodeThread(decodeType);
		
		Log.e(TAG, "size = " + size);
		
		thread.setPreviewSize(size.width, size.height);
		
		thread.setHandler(handler);
		Log.e(TAG, "setPreviewCallback");
		camera.setPreviewCallback(previewCallback);
		
		// Only camera 0 gets autofocus. initAutoFocus also stores the handler that startPreview
		// uses to send the first AUTO_FOCUS.
		if (index == IScanner.CAMERA_INDEX_0) {
			initAutoFocus(handler);
		}
		
		if (openLED) {
			openFlashLight();
		}
		
		if (openIndicatorLED) {
			openIndicatorLight();
		}
	}

	public void startPreview() {
		Log.d(TAG, "+startPreview");
		thread.start();
		camera.startPreview();

		// The first AUTO_FOCUS is sent at once; AutoCallback schedules the following ones. W1
		// models and camera 1 never start this loop.
		if(!isW1()){
			if (index == IScanner.CAMERA_INDEX_0) {
				isFocusingScan = true;
				handler.obtainMessage(Constants.AUTO_FOCUS).sendToTarget();// 开启自动对焦
			}
		}
		Log.d(TAG, "-startPreview");
	}

	public void stopPreview() {
		Log.d(TAG, "+stopPreview");
		
		// The flag is cleared before the preview stops, so getStatus reports false from here on.
		isFocusingScan = false;
		camera.stopPreview();
		thread.quit();
		
		Log.d(TAG, "-stopPreview");
	}

	/**
	 * Detaching the handler keeps a late focus callback from posting AUTO_FOCUS. autoCallback
	 * exists only if prepareDevice ran with index 0.
	 */
	public void pauseDevice() {
		Log.d(TAG, "+pauseDevice");
		if (index == IScanner.CAMERA_INDEX_0) {
			autoCallback.setHandler(null);
		}
		// Without the preview callback, no more frames reach the decode thread.
		camera.setPreviewCallback(null);

		closeFlashLight();

		closeIndicatorLight();
		
		Log.d(TAG, "-pauseDevice");
	}

	
	public void closeDriver() {
		Log.d(TAG, "+closeDriver");
		camera.release(); 
		// Nulling the camera makes the LED methods log and return instead of touching a released
		// camera.
		camera = null;
		Log.d(TAG, "+-closeDriver");
	}

	/**
	 * Each call makes a new SurfaceView and replaces the one initParams will attach.
	 */
	public SurfaceView getSurfaceView() {
		surfaceView = new SurfaceView(context);
		return surfaceView;
	}



	public void openFlashLight() {
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return;
		}
		Camera.Parameters Params = camera.getParameters();
		// "torch" keeps the flash on continuously rather than firing it per shot.
		Params.setFlashMode("torch");
		camera.setParameters(Params);
	}

	public void closeFlashLight() {
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return;
		}
		Camera.Parameters Params = camera.getParameters();
		Params.setFlashMode("off");
		camera.setParameters(Params);
	}
	
	/**
	 * Any flash mode other than "off" counts as on; a camera with no flash mode (no flash unit)
	 * counts as off.
	 */
	public boolean getFlashLightStatus() throws Exception {
		boolean status = false;
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return status;
		}
		Camera.Parameters Params = camera.getParameters();
		String flashlight = Params.getFlashMode();
		if (flashlight != null && !flashlight.equals("off")) {
			status = true;
		}
		return status;
	}

	public void openIndicatorLight() {
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return;
		}

		Camera.Parameters parameter = camera.getParameters();
		parameter.set(PARAMETER_INDICATOR_LED_KEY, PARAMETER_INDICATOR_LED_ON);
		camera.setParameters(parameter);
	}

	public void closeIndicatorLight() {
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return;
		}

		Camera.Parameters Params = camera.getParameters();
		Params.set(PARAMETER_INDICATOR_LED_KEY, PARAMETER_INDICATOR_LED_OFF);
		camera.setParameters(Params);
	}
	
	/**
	 * Asks that the next non-null preview frame be handed to thread.takePicture.
	 */
	public void takePicture(){
		isTakePicture = true;
	}

	public boolean getIndicatorLightStatus() throws Exception {
		boolean status = false;
		
		if (camera == null) {
			Log.e(TAG, "camera is not opened");
			return status;
		}
		 
		Camera.Parameters Params = camera.getParameters();
		String indicatorlight = Params.get(PARAMETER_INDICATOR_LED_KEY);
		// Calling equalsIgnoreCase on the constant means a missing key (null) gives false.
		if (PARAMETER_INDICATOR_LED_ON.equalsIgnoreCase(indicatorlight)) {
			status = true;
		}
		return status;
	}

	private void initAutoFocus(CaptureHandler handler) {
		autoCallback = new AutoCallback();
		this.handler = handler;

		handler.setAutoFocusParams(camera, autoCallback);// 设置对焦的参数
		autoCallback.setHandler(handler);// 对焦完成后通知handler
	}

	/**
	 * 按摄像头的安装方向设置预览显示方向
	 * 
	 * @param index
	 */
	private void setOrientation(int index) {
		int orientation;
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The display rotation follows the camera's mounting orientation only; a front camera's
		// preview is mirrored, so its angle is turned the other way.
		Camera.getCameraInfo(index, info);
		orientation = info.orientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// For example, a front camera mounted at 270 gives (360-270)%360 = 90, and one mounted
			// at 0 stays 0.
			orientation = (360 - orientation) % 360;
		}
		Log.e(TAG, "orientation = " + orientation);
		camera.setDisplayOrientation(orientation);
	}

	@SuppressLint("NewApi")
	private void setPreviewSize() {
		Camera.Parameters parameters = camera.getParameters();

		int width;

		int height;

		size = new PreviewSize();

		// With no size set, the terminal type picks the default: 0 gives W1, 1 gives Q1, 3 gives
		// PAD and any other type gives W1. These defaults are not checked against the supported
		// list; only an explicit size goes through checkPreviewSize.
		if (previewSize == null) {
			int type = TerminalHelper.getTerminalType();

			if (type == 0) {
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_W1;
			} else if (type == 1) {
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_Q1;
			} else if (type == 3) {
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_PAD_1;				
			} else {
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_W1;
			}
		} else {
			checkPreviewSize(parameters);
		}

		// If there is no "X", indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int i = previewSize.indexOf(IScanner.PREVIEW_SIZE_SPLIT);

		String sWidth = previewSize.substring(0, i);
		String sHeight = previewSize.substring(i + 1);

		width = Integer.parseInt(sWidth);
		height = Integer.parseInt(sHeight);
		size.width = width;
		size.height = height;

		// This loop only logs the supported sizes; the choice above is not changed here.
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size s : sizes) {
			Log.d(TAG, "Supported previewSize = " + s.width + "X" + s.height);
		}

		Log.d(TAG, "previewSize = " + size.width + "X" + size.height);
		parameters.setPreviewSize(size.width, size.height);
		
		// Scene mode and stabilization go into the same Parameters object, so one setParameters
		// call applies everything.
		setDesiredParameters(parameters);
		
		camera.setParameters(parameters);
	}

	private void checkDecodeType() {
		// Any value other than the two decoder constants becomes ZIXING; for example, 3 becomes 1.
		if(decodeType != IScanner.DECODE_TYPE_ZIXING){
			if(decodeType != IScanner.DECODE_TYPE_ZBAR)
				decodeType = IScanner.DECODE_TYPE_ZIXING;
		}

	}

	/**
	 * Holds the parsed preview dimensions passed to the decode thread; toString feeds the "size ="
	 * log.
	 */
	private class PreviewSize {
		int width;
		int height;

		@Override
		public String toString() {
			return String.format("width = %d, height = %d", width, height);
		}
	}

	/**
	 * Runs once for each preview frame and hands the frame buffer to the decode thread. A null
	 * frame is only logged.
	 */
	private class CameraPreviewCallback implements Camera.PreviewCallback {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			previewTimes += 1;
			if(previewTimes % 10 == 0){
				Log.d(TAG, "previewTimes = " + previewTimes);
			}
			secondTime = System.currentTimeMillis();
			Log.d(TAG, "preview time = " + (secondTime - firstTime));
			firstTime = secondTime;
			if(data != null){
				thread.setData(data);
				
				if(isTakePicture){
					thread.takePicture();
					
					isTakePicture = false;
				}
			}
			else{
				Log.e(TAG, "data == null");
			}
		}
	}

	private void checkCamera() throws Exception {
		if (camera == null) {
			throw new Exception("camera is not opened");
		}
	}

	private boolean isW1() {

		boolean flag = false;

		// The match ignores case and accepts both the space and underscore spellings.
		if (productModel.equalsIgnoreCase("BRAROVIK 1") || productModel.equalsIgnoreCase("BRAROVIK_1")) {
			flag = true;
		}

		return flag;
	}

	private boolean isQ1() {

		boolean flag = false;

		if (productModel.equalsIgnoreCase("WIZARHAND_Q1")) {
			flag = true;
		}

		return flag;
	}

	public static boolean getStatus() {
		return isFocusingScan;
	}
	
	private void setDesiredParameters(Camera.Parameters parameters) {
		Log.e(TAG, "setBarcodeSceneMode");
		CameraConfigurationUtils.setBarcodeSceneMode(parameters);
		
		Log.e(TAG, "setVideoStabilization");
		CameraConfigurationUtils.setVideoStabilization(parameters);
	}
	
	/**
	 * The requested size must exactly match a supported width and height. Otherwise W1 falls back
	 * to its default and other models to the Q1 default. For example, an unsupported "1280X960"
	 * becomes "480X320" on a non-W1 model. The fallback itself is not checked again.
	 */
	private void checkPreviewSize(Camera.Parameters parameters) {
		boolean isCorrectSize = false;
		
		int i = previewSize.indexOf(IScanner.PREVIEW_SIZE_SPLIT);

		String sWidth = previewSize.substring(0, i);
		String sHeight = previewSize.substring(i + 1);

		int width = Integer.parseInt(sWidth);
		int height = Integer.parseInt(sHeight);
		
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		
		for (Camera.Size s : sizes) {
			if(s.width == width && s.height == height){
				isCorrectSize = true;
				break;
			}
		}
		
		if(!isCorrectSize){
			if(isW1()){
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_W1;
			}
			else{
				previewSize = IScanner.PREVIEW_SIZE_DEFAULT_Q1;
			}
		}
		
		Log.i(TAG, "checkPreviewSize previewSize = " + previewSize);
	}
}
