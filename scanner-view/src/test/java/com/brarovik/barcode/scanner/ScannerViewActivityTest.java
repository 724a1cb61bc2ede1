/*
 * Robolectric tests that start ScannerActivity or its subclasses with a recording camera shadow,
 * feed rendered frames through ScanHost, and check the outcome. They cover the result intent, the
 * custom-mode bundle, the ZBar or ZXing choice, the cancel path and repeating autofocus. Before
 * each test, camera 0 is registered and the beep gets media info. start stores the controller,
 * which closeScreen tears down after each test.
 */
package com.brarovik.barcode.scanner;

import static com.brarovik.barcode.scanner.ScannerActivityTest.assertResult;
import static com.brarovik.barcode.scanner.ScannerActivityTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brarovik.barcode.decode.DecodeResult;
import com.brarovik.util.TransferArg;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanHost.RecordingCamera.class)
public class ScannerViewActivityTest {

	/** A caller's screen in custom mode: it takes each result in getResault. */
	public static class CustomScanner extends ScannerActivity {
		/**
		 * Holds the last bundle passed to getResault, and stays null until a frame decodes.
		 */
		Bundle result;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// isCustom is set only after super.onCreate. The view, camera and decoder are
			// therefore all built, and only the result handling differs.
			isCustom = true;
		}

		@Override
		protected void getResault(Bundle bundle) {
			result = bundle;
		}
	}

	/** A caller's screen that takes custom mode before onCreate, so none of the scanner is built. */
	public static class EarlyCustomScanner extends ScannerActivity {
		{
			// The instance initializer runs before onCreate, so ScannerActivity skips the view,
			// holder, camera manager and decoder and builds only the ZBar scanner.
			isCustom = true;
		}
	}

	private ActivityController<? extends ScannerActivity> controller;

	@Before
	public void host() {
		// a real device plays the beep file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		ScanHost.registerCamera(0);
	}

	@After
	public void closeScreen() {
		// Each test must have set controller before this runs, either through start or directly.
		controller.pause().stop().destroy();
	}

	private ScannerActivity start(Class<? extends ScannerActivity> screen, Intent intent) {
		// setup drives the activity through create, start and resume, so the surface callback is
		// already registered when the surface is reported.
		controller = Robolectric.buildActivity(screen, intent).setup();
		ScanHost.surface(controller.get(), true);
		return controller.get();
	}

	@Test
	public void scansAQrCodeAndEchoesTheTransferArg() throws Exception {
		TransferArg arg = new TransferArg();
		ScannerActivity activity = start(ScannerActivity.class,
				new Intent().putExtra(ScannerActivity.DEFAULT_ARG, arg));
		ScanHost.scan(frame("third screen", BarcodeFormat.QR_CODE, false), activity::isFinishing);
		assertResult(activity, "third screen", "QR_CODE");
		assertEquals(arg, shadowOf(activity).getResultIntent().getSerializableExtra(ScannerActivity.DEFAULT_ARG));
	}

	@Test
	public void theDecodeFormatExtraLimitsTheFormats() throws Exception {
		ScannerActivity activity = start(ScannerActivity.class, new Intent().putExtra("decodeformat", "QR_CODE"));
		// The QR-only decoder never reads this Code 128 frame, so the activity must still be open
		// afterwards.
		ScanHost.scan(frame("not read", BarcodeFormat.CODE_128, false), activity::isFinishing, 1000);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void zbarIsChosenByThePreferenceAndOnTheListedModels() throws Exception {
		// bars along the frame's rows: only the ZBar path, which also scans columns, reads them
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("preferences_camera_decode_zixing_or_zbar", 2).commit();
		ScannerActivity activity = start(ScannerActivity.class, new Intent());
		ScanHost.scan(frame("zbar 003", BarcodeFormat.CODE_128, true), activity::isFinishing);
		assertResult(activity, "zbar 003", "Code_128");
		// The first screen is closed here so that the second start gets a fresh controller, and
		// the @After method then closes the second one.
		closeScreen();

		// Clearing the preference leaves only the model default, which for wizarHAND_Q1 is ZBar.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		ShadowSystemProperties.override("ro.product.model", "wizarHAND_Q1");
		activity = start(ScannerActivity.class, new Intent());
		ScanHost.scan(frame("q1 zbar", BarcodeFormat.CODE_128, true), activity::isFinishing);
		assertResult(activity, "q1 zbar", "Code_128");
	}

	@Test
	public void aCameraThatCannotOpenCancels() {
		// A failed open must end the screen as cancelled, through the null check in
		// surfaceCreated.
		ScanHost.RecordingCamera.failOpen = true;
		ScannerActivity activity = start(ScannerActivity.class, new Intent());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void customModeHandsTheBundleToGetResaultAndStaysOpen() throws Exception {
		CustomScanner activity = (CustomScanner) start(CustomScanner.class, new Intent());
		// Custom mode never finishes the activity, so the scan waits for the bundle instead.
		ScanHost.scan(frame("custom", BarcodeFormat.QR_CODE, false), () -> activity.result != null);
		assertFalse(activity.isFinishing());
		assertEquals("custom", activity.result.getString(DecodeResult.RESULT));
		assertEquals("QR_CODE", activity.result.getString(DecodeResult.RESULT_FORMAT));
		assertTrue(activity.result.getByteArray(DecodeResult.BARCODE_BITMAP).length > 0);
	}

	@Test
	public void customModeTakenBeforeOnCreateResumesAndPauses() {
		// Pausing and resuming checks that onPause and onResume cope with the null camera manager
		// and surface holder left by early custom mode.
		controller = Robolectric.buildActivity(EarlyCustomScanner.class).setup().pause().resume();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void autofocusRepeatsThroughMessage100() {
		start(ScannerActivity.class, new Intent());
		ScannerActivityTest.assertAutofocusRepeats(ScanHost.RecordingCamera.last);
	}
}
