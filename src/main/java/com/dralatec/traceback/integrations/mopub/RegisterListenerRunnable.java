/*
 * Holds a tracker and a native ad from construction, and when run asks that tracker to wrap the
 * ad's event listener.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.SafeRunnable;

final class RegisterListenerRunnable extends SafeRunnable {
    private BaseNativeAd baseAd;
    private NativeAdTracker owner;

    RegisterListenerRunnable(NativeAdTracker owner, BaseNativeAd baseAd) {
        this.owner = owner;
        this.baseAd = baseAd;
    }

    @Override
    public final void safeRun() {
        // Running this more than once is harmless, since registerListener returns early when the
        // ad's listener is already a TrackingListener.
        owner.registerListener(baseAd);
    }
}
