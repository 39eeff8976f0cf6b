/*
 * Stand-in for the Fyber SDK's user data (the SDK is not rebuilt): it keeps the consent given.
 */
package com.fyber.user;

import android.content.Context;

public class User {
	private static Boolean gdprConsent;

	public static void setGdprConsent(boolean consent, Context context) {
		gdprConsent = consent;
	}

	/** The consent last given, or null when none was. */
	public static Boolean getGdprConsent() {
		return gdprConsent;
	}
}
