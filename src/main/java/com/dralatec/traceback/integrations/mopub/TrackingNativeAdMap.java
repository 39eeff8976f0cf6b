package com.dralatec.traceback.integrations.mopub;

import android.view.View;

import com.mopub.nativeads.NativeAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement for the view-to-ad map of the native ad view helper; reports every ad put into it.
 */
final class TrackingNativeAdMap extends WeakHashMap<View, NativeAd> {
    final MoPubLegacySupportInjector parent;

    TrackingNativeAdMap(MoPubLegacySupportInjector parent, Map m) {
        super(m);
        this.parent = parent;
    }

    @Override
    public final NativeAd put(View view, final NativeAd nativeAd) {
        parent.integration.onCallbackReceived(new NativeAdRegistrationRunnable(this, nativeAd));
        return super.put(view, nativeAd);
    }
}
