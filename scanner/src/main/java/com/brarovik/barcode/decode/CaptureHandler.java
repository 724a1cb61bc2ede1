package com.brarovik.barcode.decode;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brarovik.barcode.camera.CameraManagerTmp;
import com.brarovik.barcode.scanner.ScannerResult;
import com.brarovik.barcode.scanner.interfaces.IScannerResult;
import com.brarovik.util.SystemUtil;

/**
 * 解码消息接收处理
 */

public final class CaptureHandler extends Handler {

	public static final int DECODE_SUCCEEDED = 1;//有条码被识别
	public static final int DECODE_FAILED = 2;//没有条码出现
	public static final int AUTO_FOCUS = 3;//自动聚焦
	public static final int START_PREVIEW = 4;//开始预览
	public static final int STOP_PREVIEW = 5;//停止预览
	public static final int STOP_DECODE = 6;//停止解码
	public static final int DECODE_CODE = 7;//开始解码
	public static final int DECODE_QUIT = 8;//退出解码
	DecodeThread decodeThread = null;
	IScannerResult mIScanSuccessListener = null;
	private final int decodeType;
	private boolean decodeThreadQuit = false;//STOP_DECODE结束了解码线程

	private State state;
	private enum State {
		PREVIEW,// 预览 捕获
		SUCCESS,// 捕获成功
		DONE// 完成
	}

	public CaptureHandler(IScannerResult mIScanSuccessListener, int decodeType) {
		this.mIScanSuccessListener = mIScanSuccessListener;
		this.decodeType = decodeType;
		//解码线程类
		decodeThread = new DecodeThread(this, decodeType);
    	decodeThread.start();//运行实现该方法的线程对象
		// Starts in SUCCESS because startPreviewAndDecode only acts in that state, so the first
		// START_PREVIEW begins scanning.
		state = State.SUCCESS;
	}
	
	/**
	 *  处理解码线程和相机回调发来的消息。
	 *  <br/>Handler.handleMessage()在创建该Handler的线程中执行。
	 * */
	@Override
	public void handleMessage(Message message) {

		Log.e(APP_TAG, "what : " + message.what);

		switch (message.what) {
		//解码成功
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
	
			//获得解码后得到的结果
			if(message.obj instanceof ScannerResult) {
				if(mIScanSuccessListener != null) { //非空情况下，通知扫描结果的监听对象。
					mIScanSuccessListener.scanCompleted((ScannerResult) message.obj);
					// The next frame is requested only when a listener exists. Without one,
					// scanning stops after the first result.
					CameraManagerTmp.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE_CODE);
				}
			}

			SystemUtil.playAudio();
			break;
		//解码失败
		case DECODE_FAILED:
			//重新扫描
			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;
			//请求下一帧并交给解码线程Handler
			CameraManagerTmp.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE_CODE);
			break;
		//自动对焦
		case AUTO_FOCUS:
			// Focus requests repeat only in PREVIEW, so SUCCESS or DONE ends the autofocus loop.
			if (state == State.PREVIEW) {
				//将handler消息发给autoFocusCallback对象
				CameraManagerTmp.getInstance().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case START_PREVIEW:
			startPreviewAndDecode();
			break;
		case STOP_PREVIEW:
			//暂停预览
			state = State.SUCCESS;
			CameraManagerTmp.getInstance().stopPreview();
			break;
		case STOP_DECODE:
			//停止解码
			state = State.SUCCESS;
			decodeThread.getHandler().sendEmptyMessage(DECODE_QUIT);
			decodeThreadQuit = true;
			break;
		}
	}

	/**
	 * 退出解码线程
	 */
	public void quitSynchronously() {
		// DONE keeps startPreviewAndDecode from restarting. The decode thread ends first, so a
		// result it posts is among the queued messages removed below and cannot act after shutdown.
		state = State.DONE;
		CameraManagerTmp.getInstance().stopPreview();
		decodeThread.getHandler().sendEmptyMessage(DECODE_QUIT);
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(DECODE_CODE);
		removeMessages(AUTO_FOCUS);
	}

	private static final String APP_TAG = CaptureHandler.class .getSimpleName();
	/**
	 * 绑定开始显示预览
	 */
	private void startPreviewAndDecode() {
		//启动预览，请求解码并自动聚焦
		Log.e(APP_TAG,"0 state = "+state.toString());
		// This guard stops a repeated START_PREVIEW from registering a second frame request and
		// focus loop while scanning.
		if (state == State.SUCCESS) { 
			if (decodeThreadQuit) { //待机后重新启动解码线程
				decodeThread = new DecodeThread(this, decodeType);
				decodeThread.start();
				decodeThreadQuit = false;
			}
			CameraManagerTmp.getInstance().startPreview();
    		//解码线程请求预览
    		CameraManagerTmp.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE_CODE);
    		//聚焦
    		CameraManagerTmp.getInstance().requestAutoFocus(this, AUTO_FOCUS);
    		state = State.PREVIEW;
		}
	}
	
}
