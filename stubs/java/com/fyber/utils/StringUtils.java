/*
 * Stand-in for the Fyber SDK's string helpers (the SDK is not rebuilt).
 */
package com.fyber.utils;

public class StringUtils {
	public static boolean nullOrEmpty(String string) {
		return string == null || string.isEmpty();
	}
}
