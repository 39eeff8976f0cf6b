/*
 * Callback task that TrackingNativeAdMap creates for each put; for a non-null ad it posts a
 * RegisterListenerRunnable for the ad's base native ad to the integration's main thread.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.CallbackSafeRunnable;

final class NativeAdRegistrationRunnable extends CallbackSafeRunnable {
    private TrackingNativeAdMap owner;
    private NativeAd nativeAd;

    NativeAdRegistrationRunnable(TrackingNativeAdMap owner, NativeAd nativeAd) {
        this.owner = owner;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void safeRun() {
        // A put with a null ad still reaches here and is skipped.
        if (nativeAd != null) {
            NativeAdTracker integration = owner.parent.integration;
            integration.postOnMainThread(
                    new RegisterListenerRunnable(integration, nativeAd.getBaseNativeAd()));
        }
    }
}
