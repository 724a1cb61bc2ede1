/*
 * Runs one scan screen end to end under Robolectric, as its host would. It registers the camera
 * info and builds the activity through setup. It fires surfaceCreated so the screen can open its
 * camera, then feeds one NV21 frame drawn from the PNG until the activity is finishing or the scan
 * loop times out. Last, it prints the finish state, the result code and the result extras, then
 * fires surfaceDestroyed.
 */
package com.brarovik.barcode.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.brarovik.barcode.decode.DecodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts a scan screen as its host would and prints what it returns (see README, Start).
 * -Dscreen: the activity class; -Dpng: the picture the camera sees; -Dorientation: how the camera
 * is mounted (90 or 0, default 90); -Dzbar=true: the ZBar preference before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanHost.RecordingCamera.class)
public class ScanExample {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads a system property, so only -Dzbar=true stores 2 in the
		// decode-library preference, and it does so before the activity is built.
		if (Boolean.getBoolean("zbar"))
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("preferences_camera_decode_zixing_or_zbar", 2).commit();
		// a real device plays the beep file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// The same mounting goes to the camera info and to the turned flag of nv21, so the frame
		// is drawn as a camera at that mounting would see it.
		int orientation = Integer.getInteger("orientation", 90);
		ScanHost.registerCamera(orientation);
		Class<? extends Activity> screen = Class
				.forName(System.getProperty("screen", ScannerActivity.class.getName())).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ScanHost.surface(activity, true);
		// If the screen opened no camera, no frame is fed and only the setup outcome is printed.
		if (ScanHost.RecordingCamera.last != null) {
			Camera.Size size = ScanHost.RecordingCamera.last.getParameters().getPreviewSize();
			// The frame takes the preview size the screen set on its camera; the loop stops once
			// the activity is finishing, or after ten seconds.
			ScanHost.scan(ScanHost.nv21(BitmapFactory.decodeFile(System.getProperty("png")), size.width,
					size.height, orientation == 90), activity::isFinishing);
		}
		ShadowActivity shadow = shadowOf(activity);
		System.out.println("finished: " + activity.isFinishing() + ", result code: " + shadow.getResultCode());
		// The result intent is null when the screen set no result, for example when the scan timed
		// out.
		Intent data = shadow.getResultIntent();
		if (data != null) {
			System.out.println("SCAN_RESULT: " + data.getStringExtra(DecodeResult.RESULT));
			System.out.println("SCAN_RESULT_FORMAT: " + data.getStringExtra(DecodeResult.RESULT_FORMAT));
			byte[] jpeg = data.getByteArrayExtra(DecodeResult.BARCODE_BITMAP);
			System.out.println("BARCODE_BITMAP: " + (jpeg == null ? "none" : jpeg.length + " bytes"));
		}
		// Fires surfaceDestroyed to mirror the surfaceCreated call above.
		ScanHost.surface(activity, false);
	}
}
