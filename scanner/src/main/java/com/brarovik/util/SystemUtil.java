/*
 * Gathers device and decode helpers used by the scanner. It reads system properties in upper case
 * to identify the model, and it converts ZBar type numbers and ZXing formats into the names from
 * ScannerConstant. It plays a beep from assets/beep.ogg and falls back to a key-click sound effect
 * when the player can't be built. The context-free playAudio depends on initContext having stored
 * a context first. isPortrait reports the current screen orientation.
 */
package com.brarovik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

public class SystemUtil {

	@SuppressLint("DefaultLocale")
	public static String getsystemPropertie(String key) {
		Object value = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Log.i("systemProperties", c.toString());
			value = c.getMethod("get", new Class[] { String.class,
					String.class }).invoke(c, new Object[] { key, "unknown" });
			Log.i("bootloaderVersion", value.getClass().toString());
		} catch (Exception e) {
			value = "";
			e.printStackTrace();
		}
		// The value is upper-cased, so the default comes back as "UNKNOWN" and model checks are
		// case-insensitive.
		return value.toString().toUpperCase();
	}

	public static final String M0 = "WIZARHAND_M0";
	public static final String Q1 = "WIZARHAND_Q1";
	
	public static String getModel() {
		return getsystemPropertie("ro.product.model");
	}
	
	public static boolean isQ1() {
		String model = getModel();
		// Accepts the upper-case model with either an underscore or a space.
		if (model.equals(Q1) || model.equals("WIZARHAND Q1")) {
			return true;
		} else {
			return false;
		}
	}
	
	// maps ZBar symbol type codes to ZXing formats, defaulting to QR code
	public static BarcodeFormat getBarcodeFormatForZBar(String zbar) {
		// A non-numeric string throws NumberFormatException here.
		int resultFormat = Integer.parseInt(zbar);
		BarcodeFormat format = BarcodeFormat.QR_CODE;
		// For example, "13" parses to 13 and gives EAN_13, while a number matching no branch, such
		// as 25, keeps the default QR_CODE.
		if (128 == resultFormat) {
			format = BarcodeFormat.CODE_128;
		} else if (39 == resultFormat) {
			format = BarcodeFormat.CODE_39;
		} else if (93 == resultFormat) {
			format = BarcodeFormat.CODE_93;
		} else if (34 == resultFormat) {
			format = BarcodeFormat.RSS_14;
		} else if (13 == resultFormat) {
			format = BarcodeFormat.EAN_13;
		} else if (8 == resultFormat) {
			format = BarcodeFormat.EAN_8;
		} else if (57 == resultFormat) {
			format = BarcodeFormat.PDF_417;
		} else if (64 == resultFormat) {
			format = BarcodeFormat.QR_CODE;
		} else if (12 == resultFormat) {
			format = BarcodeFormat.UPC_A;
		} else if (9 == resultFormat) {
			format = BarcodeFormat.UPC_E;
		}
		return format;
	}

	public static String getBarcodeFormat(BarcodeFormat format) {
		// Formats with no branch below fall back to their enum name.
		String result = format.toString();
		Log.e("测试", "" + format);
		if (format.equals(BarcodeFormat.UPC_A)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_UPC_A;
		} else if (format.equals(BarcodeFormat.UPC_E)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_UPC_E;
		} else if (format.equals(BarcodeFormat.EAN_8)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_EAN_8;
		} else if (format.equals(BarcodeFormat.EAN_13)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_EAN_13;
		} else if (format.equals(BarcodeFormat.RSS_14)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_RSS_14;
		} else if (format.equals(BarcodeFormat.CODE_39)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_CODE_39;
		} else if (format.equals(BarcodeFormat.CODE_93)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_CODE_93;
		} else if (format.equals(BarcodeFormat.CODE_128)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_CODE_128;
		} else if (format.equals(BarcodeFormat.ITF)) {
			result = ScannerConstant.BARCODE_1D_FORMAT_ITF;
		} else if (format.equals(BarcodeFormat.DATA_MATRIX)) {
			result = ScannerConstant.BARCODE_2D_FORMAT_DATA_MATRIX;
		} else if (format.equals(BarcodeFormat.QR_CODE)) {
			result = ScannerConstant.BARCODE_2D_FORMAT_QRCODE;
		} else if (format.equals(BarcodeFormat.PDF_417)) {
			result = ScannerConstant.BARCODE_2D_FORMAT_PDF_417;
		}
		return result;
	}
	
	private static final float BEEP_VOLUME = 0.8f;
	private static Context context;
	/**
	 * Must be called before playAudio() with no arguments, or that method does nothing.
	 */
	public static void initContext(Context host) {
		context = host;
	}
	
	public static void playAudio() {
		if (context != null) {
			MediaPlayer mediaPlayer = buildMediaPlayer(context);
			if (mediaPlayer != null) {
				mediaPlayer.start();
			} else {
				// The fallback plays a key-click sound effect at the same volume when the beep
				// file can't be prepared.
				AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				audioService.playSoundEffect(AudioManager.FX_KEY_CLICK,
						BEEP_VOLUME);
			}
		}
	}
	
	

	/**
	 * Uses the given context directly, so it does not depend on initContext.
	 */
	public static void playAudio(Context host) {
		MediaPlayer mediaPlayer = buildMediaPlayer(host);
		if (mediaPlayer != null) {
			mediaPlayer.start();
		} else {
			AudioManager audioService = (AudioManager) host
					.getSystemService(Context.AUDIO_SERVICE);
			audioService.playSoundEffect(AudioManager.FX_KEY_CLICK,
					BEEP_VOLUME);
		}
	}
	
	/**
	 * Returns a prepared player for assets/beep.ogg, or null on any failure so the caller can fall
	 * back. A new player is built on every call, and released once it has played.
	 */
	private static MediaPlayer buildMediaPlayer(Context host) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each beep has its own player, so it is released once played.
					mp.release();
				}
			});
			AssetManager assetManager = host.getAssets();
			// Throws if assets/beep.ogg is missing, which the outer catch turns into a null
			// result.
			AssetFileDescriptor file = assetManager.openFd("beep.ogg");
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
			} finally {
				// setDataSource has already taken the descriptor, so the asset handle is closed at
				// once.
				file.close();
			}
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (Exception ioe) {
			// The half-built player is released before null is returned, so its resources are not
			// held.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
	
	public static boolean isPortrait(Context context){  
        Configuration cf = context.getResources().getConfiguration(); 
        int ori = cf.orientation; 
        
        // Any other orientation value, such as undefined, also yields false.
        if(ori == cf.ORIENTATION_LANDSCAPE){  
            return false;
        }else if(ori == cf.ORIENTATION_PORTRAIT){  
            return true;
        }  
        return false;  
	}  

}
