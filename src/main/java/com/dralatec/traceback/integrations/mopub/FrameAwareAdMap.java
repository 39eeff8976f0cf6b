package com.dralatec.traceback.integrations.mopub;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class FrameAwareAdMap extends WeakHashMap {

    final MoPubNativeAdHandler handler;

    FrameAwareAdMap(MoPubNativeAdHandler handler, Map m) {
        super(m);
        this.handler = handler;
    }

    /**
     * Attaches a frame listener to every view put into the map.
     *
     * @param key   the view
     * @param value the cached value
     * @return previous value
     */
    @Override
    public final Object put(Object key, Object value) {
        ViewGroup view = (ViewGroup) key;
        WeakReference viewRef = new WeakReference(view);
        AdFrameListener listener = new AdFrameListener(this, viewRef);
        handler.getAgent().setupFrameListener(listener);
        view.addOnAttachStateChangeListener(new AttachStateListener(this, listener));
        return super.put(view, value);
    }
}
