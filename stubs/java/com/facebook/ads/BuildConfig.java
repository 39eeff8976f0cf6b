package com.facebook.ads;

/** Stand-in for Facebook Audience Network's build constants: the version of this stand-in. */
public final class BuildConfig {
	public static final String VERSION_NAME = "4.99.1";

	private BuildConfig() {
	}
}
