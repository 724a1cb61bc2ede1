/*
 * Checks helpers in SystemUtil and SystemProperties: the ZBar type code to BarcodeFormat mapping
 * and the format names, model detection across case and separators, portrait detection, and beep
 * playback and its need for a context. It also checks that DecodeThread.getInstance keeps
 * returning the instance it already made.
 */
package com.brarovik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarovik.barcodescanner.decode.DecodeThread;
import com.google.zxing.BarcodeFormat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

	@Test
	public void zbarTypeCodesMapToFormatsAndFormatsToTheirNames() {
		// Parallel arrays: codes[i] must map to formats[i], and each code is passed as a decimal
		// string.
		int[] codes = { 8, 9, 12, 13, 34, 39, 57, 64, 93, 128 };
		BarcodeFormat[] formats = { BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.UPC_A,
				BarcodeFormat.EAN_13, BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.PDF_417,
				BarcodeFormat.QR_CODE, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128 };
		for (int i = 0; i < codes.length; i++)
			assertEquals(formats[i], SystemUtil.getBarcodeFormatForZBar("" + codes[i]));
		// 25, which is not in the list above, also gives QR_CODE.
		assertEquals(BarcodeFormat.QR_CODE, SystemUtil.getBarcodeFormatForZBar("25"));
		// Empty input must throw NumberFormatException rather than return a format.
		try {
			SystemUtil.getBarcodeFormatForZBar("");
			fail();
		} catch (NumberFormatException expected) {
		}
		// Code 128, 39 and 93 get mixed-case names such as Code_128, while QR_CODE and AZTEC keep
		// the enum name.
		assertEquals("Code_128", SystemUtil.getBarcodeFormat(BarcodeFormat.CODE_128));
		assertEquals("Code_39", SystemUtil.getBarcodeFormat(BarcodeFormat.CODE_39));
		assertEquals("Code_93", SystemUtil.getBarcodeFormat(BarcodeFormat.CODE_93));
		assertEquals("QR_CODE", SystemUtil.getBarcodeFormat(BarcodeFormat.QR_CODE));
		assertEquals("AZTEC", SystemUtil.getBarcodeFormat(BarcodeFormat.AZTEC));
	}

	@Test
	public void modelsAreToldApartWhateverTheirCase() {
		// A missing key reads as "unknown", and with the default model none of the three model
		// checks is true.
		assertEquals("unknown", SystemProperties.get("ro.no.such.key"));
		assertFalse(SystemUtil.isQ1() || SystemProperties.isQ1() || SystemProperties.isW1());
		ShadowSystemProperties.override("ro.product.model", "wizarHAND Q1");
		// getModel upper-cases the model and keeps the space; both the space and the underscore
		// spellings count as Q1.
		assertEquals("WIZARHAND Q1", SystemUtil.getModel());
		assertTrue(SystemUtil.isQ1() && SystemProperties.isQ1());
		ShadowSystemProperties.override("ro.product.model", "WizarHand_Q1");
		assertTrue(SystemUtil.isQ1() && SystemProperties.isQ1());
		// The W1 check likewise accepts either case and either separator.
		ShadowSystemProperties.override("ro.product.model", "brarovik 1");
		assertTrue(SystemProperties.isW1());
		ShadowSystemProperties.override("ro.product.model", "BRAROVIK_1");
		assertTrue(SystemProperties.isW1());
	}

	@Test
	public void portraitOnlyInAPortraitConfiguration() {
		// The default configuration is portrait; the "+land" qualifier switches it to landscape.
		assertTrue(SystemUtil.isPortrait(RuntimeEnvironment.getApplication()));
		RuntimeEnvironment.setQualifiers("+land");
		assertFalse(SystemUtil.isPortrait(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void theBeepPlaysTheBeepAssetOnceAContextIsGivenAndReleasesItsPlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player created and every data source set are recorded; each fake clip lasts 150 ms
		// and prepares at once.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(150, 0);
		});
		SystemUtil.initContext(null);
		SystemUtil.playAudio();
		// With a null context, playAudio sets no data source at all.
		assertTrue(played.isEmpty());
		SystemUtil.initContext(RuntimeEnvironment.getApplication());
		SystemUtil.playAudio();
		// With a context, exactly one source is set.
		assertEquals(1, played.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// After 200 ms of looper time, past the 150 ms clip, the player has reached END, the state
		// after release.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void decodeThreadInstanceKeepsItsFirstType() {
		// A later call with another type returns the object already made rather than a new one.
		assertSame(DecodeThread.getInstance(1), DecodeThread.getInstance(2));
	}
}
