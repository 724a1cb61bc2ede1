/*
 * Reads Android system properties through reflection and checks the device model against fixed
 * model names.
 */
package com.brarovik.util;

import android.util.Log;

public class SystemProperties {
	public static String get(String key) {
		Object value = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Log.i("systemProperties", c.toString());
			// get is static, so the receiver passed to invoke is ignored; a missing key yields the
			// default "unknown".
			value = c.getMethod("get", new Class[] { String.class,
					String.class }).invoke(c, new Object[] { key, "unknown" });
			Log.i("bootloaderVersion", value.getClass().toString());
		} catch (Exception e) {
			// An empty string on failure makes every model check return false.
			value = "";
			e.printStackTrace();
		}
		return value.toString();
	}

	public static boolean isW1() {
		String model = get("ro.product.model");
		// The match ignores case and accepts either a space or an underscore in the model name.
		return (model.equalsIgnoreCase("BRAROVIK 1") || model.equalsIgnoreCase("BRAROVIK_1"));
	}

	public static boolean isQ1() {
		String model = get("ro.product.model");
		return model.equalsIgnoreCase("WIZARHAND Q1") || model.equalsIgnoreCase("WIZARHAND_Q1");
	}
}
