/*
 * Runs a background loop that decodes the latest preview frame with either ZXing or ZBar, chosen
 * once by the type given at construction. Callers feed frames through setData and setPreviewSize.
 * The loop polls the volatile data field, saves the frame as a JPEG when asked, and then decodes
 * it. A successful decode becomes a ScannerResult with a thumbnail and is posted to the handler as
 * DECODE_SUCCEEDED. setHandler must be called before start, and quit ends the loop after the
 * current pass.
 */
package com.brarovik.barcodescanner.decode;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.brarovik.barcode.decode.DecodeResult;
import com.brarovik.barcode.scanner.ScannerResult;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.barcodescanner.common.Constants;
import com.brarovik.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class DecodeThread extends Thread {

	private final MultiFormatReader multiFormatReader;

	/**
	 * Shared by all instances and replaced by every constructor call.
	 */
	private static ImageScanner scanner;

	private static final String TAG = "MainActivity";
	
	private static DecodeThread instance;

	private volatile boolean isTakePicture = false;
	/**
	 * Fixed output path under external storage, so each saved frame overwrites the previous file.
	 */
	private String picturePath = Environment.getExternalStorageDirectory() + "/barcode-picture/picture0.jpeg";

	private int decodeType;

	private volatile boolean isRun = false;
	/**
	 * Latest frame, read as NV21 with the width*height luminance bytes first; volatile because
	 * another thread writes it while the loop reads it.
	 */
	private volatile byte[] data = null;
	private volatile int width = 0;
	private volatile int height = 0;

	/**
	 * Counters used only for logging.
	 */
	private int times = 0;
	private int successTimes = 0;

	public DecodeThread(int type) {
		this.decodeType = type;
		multiFormatReader = new MultiFormatReader();
		scanner = new ImageScanner();
		// Symbol type 0 applies the density setting to all symbol types, with the same value on
		// both axes.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		isRun = true;
	}

	private Handler handler;

	/**
	 * Creates the instance lazily; later calls return the same object and ignore type.
	 */
	public static DecodeThread getInstance(int type) {
		if (instance == null) {
			instance = new DecodeThread(type);
		}
		return instance;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setPreviewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void takePicture() {
		isTakePicture = true;
	}
	
	@Override
	public void run() {
		while (isRun) {
			// No frame has arrived yet, so the loop polls every 10 ms instead of blocking.
			if (data == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					run();
				}
				continue;
			}
			// The flag is cleared only after a save, so a takePicture call made before the first
			// frame waits until a frame exists.
			if (isTakePicture) {
				savePicture(data);
				isTakePicture = false;
			}
			times++;
			if (times % 10 == 0) {
				Log.d(TAG, "decode times = " + times);
			}
			long time1 = System.currentTimeMillis();
			long time2 = 0;
			// data is not cleared after decoding, so the same frame is decoded again on each pass
			// until setData supplies a new one.
			decode(data, width, height);
			time2 = System.currentTimeMillis();
			Log.d(TAG, "decode 耗时: " + (time2 - time1));
		}
	}

	public void quit() {
		isRun = false;
	}

	private void savePicture(final byte[] data) {

		Log.e(TAG, "picture length: " + data.length);

		File pictureFile = new File(picturePath);
		if (!pictureFile.getParentFile().exists()) {
			pictureFile.getParentFile().mkdirs();
		}
		if (pictureFile.exists()) {
			pictureFile.delete();
		}

		OutputStream os = null;
		try {
			os = new FileOutputStream(pictureFile);
			// The frame is encoded in its unrotated orientation at JPEG quality 80; any exception
			// is ignored, and the stream is still closed in finally.
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width,
					height, null);
			if (image != null) {
				image.compressToJpeg(new Rect(0, 0, width, height), 80, os);
			}
		} catch (Exception ex) {

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Nothing is sent on failure. On success a ScannerResult is posted as DECODE_SUCCEEDED, so the
	 * handler must be set before the first frame decodes.
	 */
	private void decode(byte[] data, int width, int height) {
		DecodeResult decodeResult = null;
		if (decodeType == IScanner.DECODE_TYPE_ZIXING) {
			decodeResult = decodeByZXing(data, width, height);
		} else {
			decodeResult = decodeByZbar(data, width, height);
		}
		if (decodeResult != null) {
			// The thumbnail is built from the unrotated frame whichever decoder ran, so it is not
			// in the orientation ZXing decoded.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
					data, width, height, 0, 0, width, height, false);

			// renderThumbnail returns downscaled greyscale pixels as ARGB ints, and w and h give
			// their actual size.
			int[] pixels = source.renderThumbnail();
			int w = source.getThumbnailWidth();
			int h = source.getThumbnailHeight();

			Bitmap barcodeBitmap = Bitmap.createBitmap(pixels, 0, w, w, h,
					Bitmap.Config.ARGB_8888);

			ScannerResult scannerResult = new ScannerResult(
					decodeResult.getText(), decodeResult.getBarcodeFormat()
							.name(), barcodeBitmap);
			handler.obtainMessage(Constants.DECODE_SUCCEEDED, scannerResult)
					.sendToTarget();
			
			successTimes++;
			Log.e(TAG, "successTimes = " + successTimes);

			Log.e(TAG, "decodeResult = " + decodeResult.getText());
		}
	}

	private DecodeResult decodeByZbar(byte[] data, int width, int height) {		
		DecodeResult decodeResult = null;
		// Y800 is 8-bit greyscale, so ZBar reads only the leading width*height luminance bytes of
		// the frame.
		Image barcode = new Image(width, height, "Y800");
		barcode.setData(data);
		int resultInt = scanner.scanImage(barcode);
		SymbolSet syms = scanner.getResults();
		// A positive count means symbols were found; the loop keeps the text and type of the last
		// symbol only.
		if (resultInt > 0) {
			String txt = "";
			String format = "";
			for (Symbol sym : syms) {
				txt = sym.getData();
				format = "" + sym.getType();
			}
			// format holds the ZBar type number as a string, which SystemUtil maps to a ZXing
			// format.
			decodeResult = new DecodeResult(txt,
					SystemUtil.getBarcodeFormatForZBar(format), null);
		} 
		return decodeResult;
	}

	private DecodeResult decodeByZXing(byte[] data, int width, int height) {
		DecodeResult decodeResult = null;
		
		// rotate the luminance plane by 90 degrees clockwise
		byte[] rotatedData = new byte[data.length];
		// With width 4 and height 2, source pixel x=1, y=0 (index 1) lands at 1*2+2-0-1 = 3, which
		// is row 1, column 1 of the 2-wide result, so the top row becomes the right column. Only
		// the first width*height bytes are written; the remaining bytes stay zero and are never
		// read.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
		}
		
		/*
		 * width and height swap after rotation
		 */
		int tmp = width;
		width = height;
		height = tmp;
		data = rotatedData;
		// The crop rectangle spans the whole rotated frame.
		Rect captureRect = new Rect(0, 0, width, height);

		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, captureRect.left, captureRect.top,
				captureRect.width(), captureRect.height(), false);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				// A ReaderException means this frame held no readable barcode, and decodeResult
				// stays null.
				Result rawResult = multiFormatReader.decodeWithState(bitmap);
				if (rawResult != null) {
					String resultString = rawResult.getText();
					ResultPoint[] resultPoints = rawResult.getResultPoints();
					BarcodeFormat barcodeFormat = rawResult.getBarcodeFormat();

					decodeResult = new DecodeResult(resultString, barcodeFormat,
							resultPoints);
				}
			} catch (ReaderException re) {
				// no barcode found in this frame
			} finally {
				// Clears per-decode reader state so one frame cannot affect the next.
				multiFormatReader.reset();
			}

		}
		return decodeResult;
	}

}
