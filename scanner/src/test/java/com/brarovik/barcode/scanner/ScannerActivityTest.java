/*
 * Drives ScannerActivity and its ScannerFrameLayout under Robolectric. Each test registers back
 * cameras mounted at 90 degrees and builds the screen. Tests then fire surfaceCreated by hand and
 * feed synthetic NV21 frames until the screen finishes or a time limit passes. The static helpers
 * barcode, frame, assertResult and assertAutofocusRepeats are shared with ScannerImplTest; frame
 * reads the last opened camera, so it works only after a camera has opened. The tests cover
 * decoding, keys, autofocus, both LEDs, pause and restart, setParams, a model-specific default and
 * picture saving.
 */
package com.brarovik.barcode.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brarovik.barcode.decode.DecodeResult;
import com.brarovik.barcode.scanner.interfaces.IScanner.ScannerStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.time.Duration;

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
public class ScannerActivityTest {

	/** The barcode at its smallest size, one pixel a module. */
	static Bitmap barcode(String text, BarcodeFormat format) throws Exception {
		// Width 0 leaves the width to the writer's own minimum, while the picture gets at least 40
		// rows.
		BitMatrix m = new MultiFormatWriter().encode(text, format, 0, 40);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
		return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** A frame of the open camera's preview size, as a camera mounted at 90 degrees sees it. */
	static byte[] frame(String text, BarcodeFormat format) throws Exception {
		return frame(text, format, true);
	}

	static byte[] frame(String text, BarcodeFormat format, boolean turned) throws Exception {
		// Throws if no camera has opened yet, since RecordingCamera.last is still null.
		Camera.Size size = ScanHost.RecordingCamera.last.getParameters().getPreviewSize();
		return ScanHost.nv21(barcode(text, format), size.width, size.height, turned);
	}

	private ActivityController<ScannerActivity> controller;
	private ScannerActivity activity;
	private ScannerFrameLayout layout;

	@Before
	public void startScreen() {
		// Clears the recorded camera and the failOpen flag left by any earlier test, then
		// registers cameras 0 and 1 before the screen is built.
		ScanHost.registerCamera(90);
		// setup() takes the screen through create, start and resume; the tests fire the surface
		// callbacks themselves afterwards.
		controller = Robolectric.buildActivity(ScannerActivity.class).setup();
		activity = controller.get();
		// The cast fails at once, in every test, if the screen's scanner view is not a
		// ScannerFrameLayout.
		layout = (ScannerFrameLayout) activity.scanner;
	}

	@After
	public void closeScreen() {
		// The surface goes away first, then the controller runs pause, stop and destroy; this also
		// runs in tests where the screen has already finished.
		ScanHost.surface(activity, false);
		controller.pause().stop().destroy();
	}

	static void assertResult(Activity activity, String text, String format) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(text, data.getStringExtra(DecodeResult.RESULT));
		assertEquals(format, data.getStringExtra(DecodeResult.RESULT_FORMAT));
		byte[] jpeg = data.getByteArrayExtra(DecodeResult.BARCODE_BITMAP);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so this checks that the image extra holds a
		// JPEG without decoding it.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	@Test
	public void scansAQrCodeAndReturnsItsResult() throws Exception {
		ScanHost.surface(activity, true);
		// The loop ends as soon as the activity is finishing, or after ten seconds if nothing
		// decodes.
		ScanHost.scan(frame("hello scanner", BarcodeFormat.QR_CODE), activity::isFinishing);
		assertResult(activity, "hello scanner", "QR_CODE");
		// Returning a result must also release the camera that the screen opened.
		assertTrue(ScanHost.RecordingCamera.last != null && shadowOf(ScanHost.RecordingCamera.last).isReleased());
	}

	@Test
	public void scansACode128AndReturnsItsResult() throws Exception {
		ScanHost.surface(activity, true);
		ScanHost.scan(frame("CODE 128 42", BarcodeFormat.CODE_128), activity::isFinishing);
		assertResult(activity, "CODE 128 42", "CODE_128");
	}

	@Test
	public void backCancelsAndFocusAndCameraKeysAreSwallowed() {
		ScanHost.surface(activity, true);
		// A true return means the screen consumed the focus and camera keys; the next assert shows
		// that neither key finished the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
		assertFalse(activity.isFinishing());
		// Back finishes the screen with RESULT_CANCELED and no decoded result.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void autofocusRepeatsAfterEachFocus() {
		ScanHost.surface(activity, true);
		// Runs queued main-looper work before the first autofocus request is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertAutofocusRepeats(ScanHost.RecordingCamera.last);
	}

	static void assertAutofocusRepeats(Camera camera) {
		// Two rounds: each focus callback clears the pending request, and after 1500 ms of looper
		// time a new request is pending again.
		for (int i = 0; i < 2; i++) {
			assertTrue(shadowOf(camera).hasRequestedAutoFocus());
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
			assertFalse(shadowOf(camera).hasRequestedAutoFocus());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		}
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void torchAndIndicatorLedFollowTheButtonAndCalls() {
		ScanHost.surface(activity, true);
		Camera.Parameters parameters = ScanHost.RecordingCamera.last.getParameters();
		// closeLED reports success and leaves the flash mode at "off".
		assertTrue(layout.closeLED());
		assertEquals("off", parameters.getFlashMode());
		assertFalse(layout.isOpenLED());
		((ViewGroup) layout).getChildAt(1).performClick();
		// A click on child 1 of the layout switches between "torch" and off, and isOpenLED follows
		// each switch.
		assertEquals("torch", parameters.getFlashMode());
		assertTrue(layout.isOpenLED());
		((ViewGroup) layout).getChildAt(1).performClick();
		assertFalse(layout.isOpenLED());
		assertTrue(layout.openLED());
		assertTrue(layout.isOpenLED());

		// The indicator LED is held in its own parameter, "barcode-position-led", and starts off
		// even while the torch is on.
		assertFalse(layout.isOpenIndicatorLED());
		assertTrue(layout.openIndicatorLED());
		assertEquals("on", parameters.get("barcode-position-led"));
		assertTrue(layout.isOpenIndicatorLED());
		assertTrue(layout.closeIndicatorLED());
		assertFalse(layout.isOpenIndicatorLED());
	}

	@Test
	public void pauseThenStartResumesDecodingOnTheSameCamera() throws Exception {
		// The status stays STOP until the surface exists; creating the surface starts scanning.
		assertEquals(ScannerStatus.STOP, layout.getScannerStatus());
		ScanHost.surface(activity, true);
		assertEquals(ScannerStatus.STARTED, layout.getScannerStatus());
		Camera camera = ScanHost.RecordingCamera.last;
		// pauseScan(false) stops the preview but keeps the camera object, as the assertSame below
		// shows.
		layout.pauseScan(false);
		assertEquals(ScannerStatus.PAUSED, layout.getScannerStatus());
		assertTrue(layout.isCameraStopPreview());
		assertFalse(shadowOf(camera).isPreviewing());
		byte[] frame = frame("after pause", BarcodeFormat.QR_CODE);
		// The supplier never returns true, so the loop runs its full 500 ms; a result in that time
		// would finish the screen.
		ScanHost.scan(frame, () -> false, 500);
		assertFalse(activity.isFinishing());

		// startScan restarts the preview on the same camera, and the frame that was ignored while
		// paused now decodes.
		layout.startScan();
		assertEquals(ScannerStatus.STARTED, layout.getScannerStatus());
		assertFalse(layout.isCameraStopPreview());
		assertTrue(shadowOf(camera).isPreviewing());
		ScanHost.scan(frame, activity::isFinishing);
		assertSame(camera, ScanHost.RecordingCamera.last);
		assertResult(activity, "after pause", "QR_CODE");
		// After a result has been returned, the scanner is back in STOP.
		assertEquals(ScannerStatus.STOP, layout.getScannerStatus());
	}

	@Test
	public void setParamsChoosesZBarAKnownSizeOrTheDefaultAndTheLeds() throws Exception {
		// Asking for 1280X960 ends with a 480x320 preview; decode library 2 is the ZBar path, and
		// the two false flags leave both LEDs off.
		layout.setParams(0, 2, "1280X960", false, false);
		ScanHost.surface(activity, true);
		Camera.Size size = ScanHost.RecordingCamera.last.getParameters().getPreviewSize();
		assertEquals(480, size.width);
		assertEquals(320, size.height);
		// bars across the raw frame: the ZXing path turns the frame first and can't read them
		ScanHost.scan(frame("zbar 128", BarcodeFormat.CODE_128, false), activity::isFinishing);
		assertResult(activity, "zbar 128", "CODE_128");

		// 320X240 is taken as asked, and the two true flags turn on the torch and the indicator
		// LED once startScan restarts scanning.
		layout.setParams(0, 1, "320X240", true, true);
		layout.startScan();
		Camera.Parameters parameters = ScanHost.RecordingCamera.last.getParameters();
		assertEquals(320, parameters.getPreviewSize().width);
		assertEquals("torch", parameters.getFlashMode());
		assertEquals("on", parameters.get("barcode-position-led"));
	}

	@Test
	public void aW1TakesItsDefaultPreviewSizeAndNoFocusLoop() {
		// This model spelling makes SystemProperties.isW1 true, as SystemUtilTest also checks.
		ShadowSystemProperties.override("ro.product.model", "BRAROVIK_1");
		// Although index 1 is set, the W1 opens camera 0.
		layout.setCameraIndex(1);
		ScanHost.surface(activity, true);
		shadowOf(Looper.getMainLooper()).idle();
		Camera camera = ScanHost.RecordingCamera.last;
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// On the W1 the preview is 176x144, and even after idling no autofocus request is made.
		assertEquals(176, camera.getParameters().getPreviewSize().width);
		assertEquals(144, camera.getParameters().getPreviewSize().height);
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void takePictureSavesTheNextFrameWhereDecodeThreadSays() throws Exception {
		// The first saved picture is expected to be numbered 0 under external storage.
		File picture = new File(Environment.getExternalStorageDirectory(), "barcode-picture/picture0.jpeg");
		ScanHost.surface(activity, true);
		layout.takePicture();
		// Any frame will do here: 640 * 480 * 3 / 2 = 460800 zero bytes, the NV21 size for
		// 640x480; the loop stops as soon as the file exists.
		ScanHost.scan(new byte[640 * 480 * 3 / 2], picture::exists);
		assertTrue(picture.exists());
	}
}
