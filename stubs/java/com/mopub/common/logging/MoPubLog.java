package com.mopub.common.logging;

import java.util.logging.Level;

/** Stand-in for the MoPub SDK's log settings (com.mopub.common.logging.MoPubLog), not the real SDK: it keeps the level. */
public class MoPubLog {
	private static Level sdkHandlerLevel;

	public static void setSdkHandlerLevel(Level level) {
		sdkHandlerLevel = level;
	}

	public static Level getSdkHandlerLevel() {
		return sdkHandlerLevel;
	}
}
