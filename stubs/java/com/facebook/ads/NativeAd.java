package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Stand-in for Facebook Audience Network's native ad: its placement, its listener and the views
 * registered for native ads, which the traceback connector reaches by reflection.
 */
public class NativeAd implements Ad {
	private static WeakHashMap<View, WeakReference<Object>> registeredViews =
			new WeakHashMap<View, WeakReference<Object>>();
	private final String placementId;
	private AdListener adListener;

	public NativeAd(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}
}
