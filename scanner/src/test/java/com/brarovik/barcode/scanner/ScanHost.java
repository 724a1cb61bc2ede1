package com.brarovik.barcode.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's part for the tests and the example: the camera device (ShadowCamera), the surface
 * and the preview frames.
 */
public final class ScanHost {

	/** Records the Camera that the code opens; while failOpen is set, no camera opens. */
	@Implements(Camera.class)
	public static class RecordingCamera extends ShadowCamera {
		public static Camera last;
		public static boolean failOpen;

		@Implementation
		protected static Camera open(int cameraId) {
			if (failOpen)
				throw new RuntimeException("camera " + cameraId + " is in use");
			return last = ShadowCamera.open(cameraId);
		}
	}

	/** Registers back cameras 0 and 1, mounted at the given orientation. */
	public static void registerCamera(int orientation) {
		RecordingCamera.last = null;
		RecordingCamera.failOpen = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamera.addCameraInfo(1, info);
	}

	/** Fires surfaceCreated (or surfaceDestroyed) on every SurfaceView of the screen. */
	public static void surface(Activity activity, boolean created) {
		List<SurfaceView> views = new ArrayList<>();
		find(activity.getWindow().getDecorView(), views);
		for (SurfaceView view : views) {
			SurfaceHolder holder = view.getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
				if (created)
					callback.surfaceCreated(holder);
				else
					callback.surfaceDestroyed(holder);
			}
		}
	}

	private static void find(View view, List<SurfaceView> views) {
		if (view instanceof SurfaceView)
			views.add((SurfaceView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), views);
	}

	/**
	 * An NV21 frame of width x height with the picture fitted in its middle on white. A camera
	 * mounted at 90 degrees (turned) sees the picture a quarter turn counterclockwise.
	 */
	public static byte[] nv21(Bitmap picture, int width, int height, boolean turned) {
		int pw = picture.getWidth(), ph = picture.getHeight();
		int[] pixels = new int[pw * ph];
		picture.getPixels(pixels, 0, pw, 0, 0, pw, ph);
		int uw = turned ? height : width, uh = turned ? width : height;
		float scale = Math.min(uw * 0.8f / pw, uh * 0.8f / ph);
		if (scale > 1)
			scale = (float) Math.floor(scale); // whole steps keep the bars even
		float left = (uw - pw * scale) / 2, top = (uh - ph * scale) / 2;
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int ux = turned ? height - 1 - y : x, uy = turned ? x : y;
				int px = (int) ((ux - left) / scale), py = (int) ((uy - top) / scale);
				int lum = 255;
				if (ux >= left && uy >= top && px < pw && py < ph) {
					int c = pixels[py * pw + px], a = c >>> 24;
					int grey = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
					lum = (grey * a + 255 * (255 - a)) / 255;
				}
				frame[y * width + x] = (byte) lum;
			}
		}
		return frame;
	}

	/**
	 * Runs the main looper and hands the frame to the preview callback that the code registered,
	 * until done or ten seconds have passed.
	 */
	public static void scan(byte[] frame, BooleanSupplier done) throws InterruptedException {
		scan(frame, done, 10000);
	}

	public static void scan(byte[] frame, BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (RecordingCamera.last != null)
				shadowOf(RecordingCamera.last).invokePreviewCallback(frame);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
