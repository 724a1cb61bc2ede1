/*
 * Loads the torch-on and torch-off button images as Drawables from resources beside this class,
 * through one shared helper that closes its stream and returns null on an IOException.
 */
package com.brarovik.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 闪光灯按钮图片，取自与本类同包的light_on.png和light_off.png。
 */
public class ImageBytesUtil {

	public static Drawable getLightOnDrawable() {
		return getDrawable("light_on.png");
	}

	public static Drawable getLightOffDrawable() {
		return getDrawable("light_off.png");
	}

	private static Drawable getDrawable(String name) {
		try (InputStream in = ImageBytesUtil.class.getResourceAsStream(name)) {
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		}
	}
}
