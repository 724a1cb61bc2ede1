/*
 * Checks W1 before Q1, so a model that matched both would report 0.
 */
package com.brarovik.util;

/**
 * 终端类型：0 W1，1 Q1，3 其他设备（取平板默认值）。
 */
public class TerminalHelper {

	public static int getTerminalType() {
		if (SystemProperties.isW1()) {
			return 0;
		} else if (SystemProperties.isQ1()) {
			return 1;
		}
		return 3;
	}
}
