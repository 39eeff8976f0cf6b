package com.tapjoy;

import android.app.Activity;

/** Stand-in for the Tapjoy SDK's entry point (com.tapjoy.Tapjoy), not the real SDK: it keeps the activity its adapters show ads from and tells its version. */
public class Tapjoy {
	private static final String VERSION = "12.0.0";
	private static volatile Activity activity;

	public static void setActivity(Activity hostActivity) {
		activity = hostActivity;
	}

	public static String getVersion() {
		return VERSION;
	}
}
