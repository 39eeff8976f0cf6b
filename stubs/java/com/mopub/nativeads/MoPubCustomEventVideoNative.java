package com.mopub.nativeads;

/** Stand-in for MoPub's native video custom event; the traceback connector only names its types. */
public class MoPubCustomEventVideoNative {
	/** Stand-in for the native video ad it loads. */
	public static class MoPubVideoNativeAd extends BaseNativeAd {
	}
}
