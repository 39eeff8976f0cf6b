/*
 * Static native methods backed by native code, which Java calls to report initialization, ad
 * availability, request errors and display outcomes.
 */
package com.velsavio.ads;

class NativeFyberListener {
	public static native void onSDKInitialized();
	public static native void onAdAvailable();
	public static native void onAdNotAvailable();
	public static native void onRequestError(String message);
	public static native void onAdDisplayFinished();
	public static native void onAdDisplayError();
	public static native void onAdDisplayAborted();
}
