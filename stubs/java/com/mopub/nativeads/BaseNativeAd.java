package com.mopub.nativeads;

/** Stand-in for MoPub's base native ad: it holds the listener it reports impressions and clicks to. */
public abstract class BaseNativeAd {
	private NativeEventListener nativeEventListener;

	public void setNativeEventListener(NativeEventListener listener) {
		nativeEventListener = listener;
	}

	/** Stand-in for the listener a native ad reports to. */
	public interface NativeEventListener {
		void onAdImpressed();

		void onAdClicked();
	}
}
