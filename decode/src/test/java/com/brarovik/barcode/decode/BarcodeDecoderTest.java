/*
 * Tests that render barcodes with ZXing's MultiFormatWriter into bitmaps and check which ones
 * BarcodeDecoder reads, and which format names DecodeFormatManager accepts. The two bitmaps are
 * built once in static fields through bitmap and render. Each test then decodes them with decoders
 * built from different format strings. Robolectric runs the tests so that Bitmap works off a
 * device.
 */
package com.brarovik.barcode.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.common.BitMatrix;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDecoderTest {

	/**
	 * Encodes the text and copies the bit matrix into an ARGB bitmap, with set modules opaque
	 * black and the rest opaque white. The buffer and loops use the matrix's own size, not the
	 * requested width and height.
	 */
	static Bitmap render(String text, BarcodeFormat format, int width, int height) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(text, format, width, height);
		int[] pixels = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
		return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
	}

	private static final Bitmap QR = bitmap("hello qr", BarcodeFormat.QR_CODE, 200, 200);
	private static final Bitmap CODE_128 = bitmap("CODE-128 1234", BarcodeFormat.CODE_128, 300, 80);

	/**
	 * Lets static field initializers, which cannot throw checked exceptions, use render; any
	 * encoding failure becomes an AssertionError.
	 */
	private static Bitmap bitmap(String text, BarcodeFormat format, int width, int height) {
		try {
			return render(text, format, width, height);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void decodesStillImagesOfTheChosenFormats() {
		// With a null format string there is no limit, so both the QR code and the Code 128 image
		// are read.
		BarcodeDecoder all = new BarcodeDecoder(null);
		DecodeResult qr = all.decode(QR);
		assertEquals("hello qr", qr.getText());
		assertEquals(BarcodeFormat.QR_CODE, qr.getBarcodeFormat());
		DecodeResult code128 = all.decode(CODE_128);
		assertEquals("CODE-128 1234", code128.getText());
		assertEquals(BarcodeFormat.CODE_128, code128.getBarcodeFormat());

		BarcodeDecoder qrOnly = new BarcodeDecoder("QR_CODE");
		// A decoder limited to QR_CODE returns null for the Code 128 image rather than throwing.
		assertNull(qrOnly.decode(CODE_128));
		assertEquals("hello qr", qrOnly.decode(QR).getText());
	}

	@Test
	public void emptyFormatListsReadEveryFormatAndOneDFormatsReadNoQr() {
		// null, the empty string and the literal text "null" each count as no format list, so each
		// must still read both bitmaps.
		for (String none : new String[] { null, "", "null" }) {
			BarcodeDecoder decoder = new BarcodeDecoder(none, null);
			assertNotNull(none, decoder.decode(QR));
			assertNotNull(none, decoder.decode(CODE_128));
		}
		BarcodeDecoder oneD = new BarcodeDecoder("ONE_D_FORMATS");
		assertNull(oneD.decode(QR));
		assertEquals(BarcodeFormat.CODE_128, oneD.decode(CODE_128).getBarcodeFormat());
	}

	@Test
	public void formatNamesMatchExactlyAndOneDFormatsAddsTheNineLinearFormats() {
		assertEquals(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF),
				EnumSet.copyOf(new DecodeFormatManager(new String[] { "ONE_D_FORMATS" }).getALL_FORMATS()));
		// Names match exactly: the duplicate collapses, and the lowercase "qr_code" and the
		// space-prefixed " DATA_MATRIX" are dropped, which leaves three formats.
		DecodeFormatManager names = new DecodeFormatManager(
				new String[] { "QR_CODE", "PDF_417", "QR_CODE", "qr_code", " DATA_MATRIX", "ITF" });
		assertEquals(EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417, BarcodeFormat.ITF),
				EnumSet.copyOf(names.getALL_FORMATS()));
		// A name that matches no format gives an empty set rather than an error.
		assertTrue(new DecodeFormatManager(new String[] { "EAN" }).getALL_FORMATS().isEmpty());
	}
}
