/*
 * Frame callback for one cached ad view: while the view is still reachable, each frame change
 * looks up the native ad behind it and registers the handler's listener for that ad.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.FrameListener;

import java.lang.ref.WeakReference;

final class AdFrameListener implements FrameListener {

    private FrameAwareAdMap outerMap;
    private WeakReference viewRef;

    AdFrameListener(FrameAwareAdMap map, WeakReference ref) {
        outerMap = map;
        viewRef = ref;
    }

    @Override
    public final void onFrameChanged() {
        ViewGroup viewGroup = (ViewGroup) viewRef.get();

        if (viewGroup != null) {
            BaseNativeAd ad = MoPubNativeAdHandler.nativeAdFor(outerMap.handler, viewGroup);
            if (ad != null) {
                outerMap.handler.registerListener(ad);
            }
        } else {
            // Once the view has been garbage-collected the listener removes itself, so the agent
            // stops calling it.
            outerMap.handler.getAgent().removeFrameListener(this);
        }
    }
}
