package com.inmobi.sdk;

/** Stand-in for InMobi's SDK entry point: the version of this stand-in. */
public final class InMobiSdk {
	private static final String VERSION = "7.1.1";

	private InMobiSdk() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
