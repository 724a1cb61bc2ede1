/*
 * Runs a looper thread whose handler is a DecodeHandler built on that thread; other threads get
 * that handler through getHandler, which blocks until run has created it.
 */
package com.brarovik.barcode.decode;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：自带Looper，其handler是DecodeHandler；DECODE_QUIT结束该线程。
 */
final class DecodeThread extends Thread {
	private final CaptureHandler captureHandler;
	private final int decodeType;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureHandler captureHandler, int decodeType) {
		this.captureHandler = captureHandler;
		this.decodeType = decodeType;
	}

	/**
	 * Waits until run() has made the handler.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// The interrupt flag is restored, and the returned handler may be null if run has not
			// made it yet.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// This must come before the handler is built, because the handler binds to this thread's
		// looper.
		Looper.prepare();
		handler = new DecodeHandler(captureHandler, decodeType);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
