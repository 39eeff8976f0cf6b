package com.dralatec.traceback.integrations.mopub;

import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

/**
 * A {@link Runnable} implementation which checks
 * for any ads in {@link #view}
 * and registers listeners for the ad in {@link #view}
 */
final class AdUpdateRunnable extends SafeRunnable {

    private MoPubNativeAdHandler adHandler;
    private ViewGroup view;

    AdUpdateRunnable(MoPubNativeAdHandler adHandler, ViewGroup view) {
        super();
        this.adHandler = adHandler;
        this.view = view;
    }

    @Override
    public final void safeRun() {
        BaseNativeAd baseNativeAd = MoPubNativeAdHandler.nativeAdFor(adHandler, view);

        if (baseNativeAd != null) {
            //We can get the NativeAd from the baseNativeAd
            NativeAd nativeAd = adHandler.extractNativeAd(baseNativeAd);

            // Monitor the view cache of the ad's renderer
            MoPubNativeAdHandler.wrapRendererViewCache(adHandler, nativeAd);
            adHandler.postOnMainThread(new RegisterListenerRunnable(adHandler, baseNativeAd));
        }
    }
}
