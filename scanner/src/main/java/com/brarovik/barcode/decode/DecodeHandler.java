/*
 * Decodes camera preview frames and reports each outcome to the CaptureHandler. A DECODE_CODE
 * message carries the frame bytes, width and height. decode passes them to ZXing or ZBar according
 * to decodeType, then posts either DECODE_SUCCEEDED with a ScannerResult (text, format name,
 * thumbnail) or DECODE_FAILED. DECODE_QUIT drops queued frames and ends the message loop of the
 * thread this handler runs on. The ZXing reader belongs to each instance and is reset after every
 * attempt.
 */
package com.brarovik.barcode.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.brarovik.barcode.scanner.ScannerFrameLayout2;
import com.brarovik.barcode.scanner.ScannerResult;
import com.brarovik.barcode.scanner.interfaces.IScanner;
import com.brarovik.util.SystemUtil;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

final class DecodeHandler extends Handler {

	private static final String APP_TAG = ScannerFrameLayout2.class
			.getSimpleName();
	/**
	 * Receives every success and failure reply posted from decode.
	 */
	CaptureHandler capHandler;
	//zbar
	private static ImageScanner scanner;
	/**
	 * Stays ZXing unless the constructor gets DECODE_TYPE_ZIXING or DECODE_TYPE_ZBAR, so any other
	 * value decodes with ZXing.
	 */
	private int decodeType = IScanner.DECODE_TYPE_ZIXING;
	/** The Multi format reader. */
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(CaptureHandler handler, int decodeType) {

		capHandler = handler;
		multiFormatReader = new MultiFormatReader();
		//1：zxing，2：zbar
		if (decodeType == IScanner.DECODE_TYPE_ZIXING || decodeType == IScanner.DECODE_TYPE_ZBAR)
			this.decodeType = decodeType;
		// The scanner field is static, so each new DecodeHandler replaces the scanner all
		// instances use. A density of 3 on each axis makes ZBar scan every third line.
		scanner = new ImageScanner();
		
		// 设置zbar扫描参数
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	@Override
	public void handleMessage(Message message) {
		long t0 = System.currentTimeMillis();
		long t1 = 0;
		switch (message.what) {
		case CaptureHandler.DECODE_CODE:
			// obj must be the frame's byte array, arg1 its width and arg2 its height.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			t1 = System.currentTimeMillis();
			Log.d("DEBUG", "一次解码时间: "+ (t1 - t0));
			break;
		case CaptureHandler.DECODE_QUIT:
			// Pending frames are removed so none is decoded after quitting. Looper.myLooper() is
			// the looper of the thread running this handler, so its loop ends.
			this.removeMessages(CaptureHandler.DECODE_CODE);
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode.
	 * 
	 * @param data
	 *            the data
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 *
	 * 	<br/> DecodeResult decodeResult：解析条码的结果，按decodeType由zxing或zbar解析得到。
	 */
	private void decode(byte[] data, int width, int height) {  
        DecodeResult decodeResult = null;
        // Only ZXing or ZBar can reach here, since the constructor accepts no other type.
        if(decodeType == IScanner.DECODE_TYPE_ZIXING) {
        	decodeResult = decodeByZXing(data, width, height);
        }else {
        	decodeResult = decodeByZbar(data,width,height);
        } 
       
        if (null != decodeResult) {  
            if (null != capHandler) {
                
                //创建PlanarYUVLuminanceSource对象，该类是工具类  
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,  
                        width, height, false);  
                //创建缩略图  
                int[] pixels = source.renderThumbnail();
                // The thumbnail comes from the frame as received, not the rotated copy ZXing
                // decodes. Its pixel rows are w long, so w is also the stride.
                int w = source.getThumbnailWidth();
                int h = source.getThumbnailHeight();
                Bitmap barcodeBitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
                //将结果保存到ScannerResult对象中
                ScannerResult scanResult = new ScannerResult(decodeResult.getText(),
                        decodeResult.getBarcodeFormat().name(),
                        barcodeBitmap);
                //将解码结果OK传递给主线程
                Message msg = new Message();
                msg.obj = scanResult;
                msg.what = CaptureHandler.DECODE_SUCCEEDED;
                capHandler.sendMessage(msg);
            } else {  
                Log.e(APP_TAG, "错误：当前activity.getHandler() == null!");
            }  
        } else {  
            //返回解码失败消息  
            Message message = Message.obtain(capHandler, CaptureHandler.DECODE_FAILED);  
            // On this reply CaptureHandler at once requests the next frame for this handler, so
            // decoding runs frame after frame.
            message.sendToTarget();
        }
    }

	
	  /**
	   * <br/> DecodeResult decodeByZbar
	   *    <br/> 该函数用zbar解析数据，成功则获取解析数据、条码类型。
	   */
	private DecodeResult decodeByZbar(byte[] data, int width, int height) {
		DecodeResult decodeResult = null;
		// "Y800" makes ZBar read the data as one 8-bit luminance plane of width by height.
		Image barcode = new Image(width, height, "Y800");  
		barcode.setData(data);  
		int resultInt = scanner.scanImage(barcode);
		SymbolSet syms = scanner.getResults();
		// Any return above 0 counts as found. With several symbols, the last one's data and type
		// are kept.
		if (resultInt > 0) {     
			String text = "";
			String format = "";
			for (Symbol sym : syms) {         
				text = sym.getData();
				// The numeric symbol type, as a string, is mapped to a BarcodeFormat by
				// SystemUtil. ZBar results carry no result points, hence null.
				format= sym.getType() + "";
			}
			//设置解码成功的结果  
			decodeResult = new DecodeResult(text, SystemUtil.getBarcodeFormatForZBar(format),null);
		}
		return  decodeResult;
	}

	  /**
	   * Decode data to obtain the result.
	   * 
	   * @param data
	   *            the data
	   * @param width
	   *            the width
	   * @param height
	   *            the height
	   */
	private DecodeResult decodeByZXing(byte[] data, int width, int height) {
        DecodeResult decodeResult = null;
		Result rawResult = null;
		PlanarYUVLuminanceSource source = null;
		// 需要处理一次图像的右转90度，将宽度高度交换
		byte[] rotatedData = new byte[data.length];
		// Copies only the first width*height luminance bytes, turning the image 90 degrees
		// clockwise. With width 4 and height 2, pixel (x=3, y=1) at index 7 moves to 3*2+2-1-1 =
		// 6: row 3, column 0 of the new 2-wide, 4-high image.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		int tmp = width;
		width = height;
		height = tmp;
		data = rotatedData;

		// Covers the whole rotated frame, so nothing is cropped. width and height are already
		// swapped here.
		Rect captureRect = new Rect(0, 0, width, height);

		source = new PlanarYUVLuminanceSource(data,width,height,captureRect.left,captureRect.top,
				captureRect.width(),captureRect.height(),false);
        if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// Runs whether decoding succeeded or threw. A ReaderException means no barcode,
				// leaving rawResult null, so decode sends DECODE_FAILED.
				multiFormatReader.reset();
			}
		}

        if (rawResult != null) { 
            String text = rawResult.getText();
            ResultPoint[] resultPoints= rawResult.getResultPoints();
            BarcodeFormat format = rawResult.getBarcodeFormat();
            decodeResult = new DecodeResult(text,format,resultPoints);
        }
        return decodeResult;
	}
}
