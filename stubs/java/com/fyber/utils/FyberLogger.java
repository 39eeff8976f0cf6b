/*
 * Stand-in for the Fyber SDK's logger (the SDK is not rebuilt): it writes to the Android log
 * while logging is enabled.
 */
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
	private static boolean enabled;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static boolean isLoggingEnabled() {
		return enabled;
	}

	public static void w(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}
}
