/*
 * Drives the ScannerImpl behind ScannerActivity1 and ScannerActivity2 under Robolectric. Each test
 * registers back cameras mounted at 90 degrees, then starts a screen with its surface created and
 * the main looper idled. The test then works through the impl, the layout or the activity
 * controller, reusing frame and assertResult from ScannerActivityTest. The checks cover decoding
 * on both screens, and how torch and indicator LED states are stored in default shared preferences
 * and applied again at start. They also cover pauseScan(false) and pauseScan(true), the screen's
 * own pause and resume, a late result being dropped, and settings that take effect at the next
 * start.
 */
package com.brarovik.barcode.scanner;

import static com.brarovik.barcode.scanner.ScannerActivityTest.assertResult;
import static com.brarovik.barcode.scanner.ScannerActivityTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.brarovik.barcode.camera.CameraManagerTmp;
import com.brarovik.barcode.scanner.impl.ScannerImpl;
import com.brarovik.barcode.scanner.interfaces.IScanner.ScannerStatus;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanHost.RecordingCamera.class)
public class ScannerImplTest {

	/**
	 * closeScreen tears down whatever this holds, so each test must set it, either through start
	 * or directly, or closeScreen throws.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void registerCamera() {
		// Also clears the camera recorded by an earlier test, so a null RecordingCamera.last means
		// this test opened none.
		ScanHost.registerCamera(90);
	}

	@After
	public void closeScreen() {
		controller.pause().stop().destroy();
	}

	private Activity start(Class<? extends Activity> screen) {
		controller = Robolectric.buildActivity(screen).setup();
		// The surface is created first, then queued main-looper work runs before the test reads
		// the camera.
		ScanHost.surface(controller.get(), true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void scannerActivity1ReturnsAQrCode() throws Exception {
		Activity activity = start(ScannerActivity1.class);
		ScanHost.scan(frame("first screen", BarcodeFormat.QR_CODE), activity::isFinishing);
		assertResult(activity, "first screen", "QR_CODE");
	}

	@Test
	public void scannerActivity2ReturnsACode128() throws Exception {
		Activity activity = start(ScannerActivity2.class);
		ScanHost.scan(frame("second 128", BarcodeFormat.CODE_128), activity::isFinishing);
		assertResult(activity, "second 128", "CODE_128");
	}

	@Test
	public void ledStatesAreStoredAndAppliedAgainAtStart() {
		ScannerActivity1 activity = (ScannerActivity1) start(ScannerActivity1.class);
		// The casts fail at once if the screen is built from other view types.
		ScannerRelativeLayout layout = (ScannerRelativeLayout) activity.scannerManager;
		ScannerImpl impl = (ScannerImpl) layout.getScannerManager();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Camera.Parameters parameters = ScanHost.RecordingCamera.last.getParameters();
		// nothing stored: the torch is on
		assertEquals("torch", parameters.getFlashMode());
		// Each call flips the flash mode between "torch" and "off" on the same Parameters object
		// the test holds.
		CameraManagerTmp.getInstance().enableOrDisableFlashLight();
		assertEquals("off", parameters.getFlashMode());
		CameraManagerTmp.getInstance().enableOrDisableFlashLight();
		assertEquals("torch", parameters.getFlashMode());
		parameters.remove("flash-mode"); // a camera with no flash unit
		// With no flash mode present, the toggle must still return normally.
		CameraManagerTmp.getInstance().enableOrDisableFlashLight();

		// Child 0 of the panel at child 2 of the layout toggles the torch and stores the new state
		// under preferences_front_light.
		ViewGroup panel = (ViewGroup) layout.getChildAt(2);
		panel.getChildAt(0).performClick();
		assertFalse(prefs.getBoolean("preferences_front_light", true));
		assertEquals("off", parameters.getFlashMode());
		// The indicator LED state is stored too, under preferences_Indicator_led.
		assertTrue(impl.openIndicatorLED());
		assertTrue(prefs.getBoolean("preferences_Indicator_led", false));

		impl.stopScan();
		// With scanning stopped, openLED reports false.
		assertFalse(impl.openLED());
		// The parameters are changed by hand while stopped, so the next start shows what it
		// applies again: the stored false torch leaves "auto" as it is, and the stored true
		// indicator sets "on" again.
		parameters.setFlashMode("auto");
		parameters.set("barcode-position-led", "off");
		impl.startScan();
		assertEquals("auto", parameters.getFlashMode());
		assertEquals("on", parameters.get("barcode-position-led"));
		// The button still works after the restart and turns the torch back on.
		panel.getChildAt(0).performClick();
		assertTrue(impl.isOpenLED());
		assertEquals("torch", parameters.getFlashMode());
	}

	@Test
	public void pausedScanningResumesAfterStopPreviewAndAfterStandBy() throws Exception {
		ScannerActivity2 activity = (ScannerActivity2) start(ScannerActivity2.class);
		ScannerImpl impl = (ScannerImpl) ((ScannerFrameLayout2) activity.scanner).getScannerManager();
		Camera camera = ScanHost.RecordingCamera.last;
		byte[] frame = frame("resumed", BarcodeFormat.QR_CODE);

		impl.pauseScan(false);
		// The supplier is always false, so frames are fed for the full 500 ms; the status must
		// still be PAUSED afterwards.
		ScanHost.scan(frame, () -> false, 500);
		assertEquals(ScannerStatus.PAUSED, impl.getScannerStatus());
		assertFalse(shadowOf(camera).isPreviewing());
		impl.startScan();
		// Queued work runs before the status and preview are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScannerStatus.STARTED, impl.getScannerStatus());
		assertTrue(shadowOf(camera).isPreviewing());

		// pauseScan(true) also stores the torch as off.
		impl.pauseScan(true);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferences_front_light", true));
		ScanHost.scan(frame, () -> false, 500);
		assertFalse(activity.isFinishing());
		// After pauseScan(true), startScan alone is enough for the same frame to decode.
		impl.startScan();
		ScanHost.scan(frame, activity::isFinishing);
		assertResult(activity, "resumed", "QR_CODE");
		assertEquals(ScannerStatus.STOP, impl.getScannerStatus());
		// The camera opened at the start, which stays in use through both pauses, is released once
		// the result is returned.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void theScreensPauseReleasesTheCameraAndItsResumeScansAgain() throws Exception {
		controller = Robolectric.buildActivity(ScannerActivity2.class).setup();
		ScannerActivity2 activity = (ScannerActivity2) controller.get();
		ScannerImpl impl = (ScannerImpl) ((ScannerFrameLayout2) activity.scanner).getScannerManager();
		// started before the surface exists, then paused
		impl.pauseScan(false);
		ScanHost.surface(activity, true);
		// A paused scanner opens no camera when the surface appears; only startScan opens one.
		assertNull(ScanHost.RecordingCamera.last);
		impl.startScan();
		Camera first = ScanHost.RecordingCamera.last;
		// The screen's pause releases the camera, and its resume opens a new Camera object.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		controller.resume();
		Camera second = ScanHost.RecordingCamera.last;
		assertNotSame(first, second);

		// The scanner is paused before the screen pauses, so after resume it stays PAUSED until
		// startScan is called.
		impl.pauseScan(false);
		controller.pause();
		assertTrue(shadowOf(second).isReleased());
		controller.resume();
		assertEquals(ScannerStatus.PAUSED, impl.getScannerStatus());
		impl.startScan();
		ScanHost.scan(frame("resumed screen", BarcodeFormat.QR_CODE), activity::isFinishing);
		assertResult(activity, "resumed screen", "QR_CODE");
	}

	@Test
	public void aResultDecodedWhileScanningStopsIsDropped() throws Exception {
		ScannerActivity2 activity = (ScannerActivity2) start(ScannerActivity2.class);
		byte[] frame = frame("too late", BarcodeFormat.QR_CODE);
		// One frame is handed over, and stopScan follows with no looper run between, so any result
		// from that frame arrives after scanning has stopped and must not finish the screen.
		shadowOf(ScanHost.RecordingCamera.last).invokePreviewCallback(frame);
		((ScannerFrameLayout2) activity.scanner).stopScan();
		ScanHost.scan(frame, () -> false, 300);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cameraIndexAndDecodeLibraryTakeEffectAtTheNextStart() throws Exception {
		// With this model spelling, the screen opens camera 1 at start.
		ShadowSystemProperties.override("ro.product.model", "WIZARHAND_Q1");
		ScannerActivity1 activity = (ScannerActivity1) start(ScannerActivity1.class);
		ScannerImpl impl = (ScannerImpl) ((ScannerRelativeLayout) activity.scannerManager).getScannerManager();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Both settings take effect only through the stop and start below; here -1 ends up opening
		// camera 0.
		impl.setCameraIndex(-1);
		impl.setDecodeLibrary(2);
		impl.stopScan();
		assertEquals(ScannerStatus.STOP, impl.getScannerStatus());
		impl.startScan();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// bars across the raw frame: only the ZBar path reads them
		ScanHost.scan(frame("zbar impl", BarcodeFormat.CODE_128, false), activity::isFinishing);
		assertResult(activity, "zbar impl", "CODE_128");
	}
}
