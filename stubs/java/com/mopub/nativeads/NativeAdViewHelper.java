package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

/** Stand-in for MoPub's package-private native ad view helper: its static map of views to their ads. */
class NativeAdViewHelper {
	private static WeakHashMap<View, NativeAd> adViews = new WeakHashMap<View, NativeAd>();
}
