/*
 * Keeps one view's frame listener registered with the agent only while the view is attached to a
 * window: it is added on attach and removed on detach.
 */
package com.dralatec.traceback.integrations.mopub;

import android.view.View;

import com.dralatec.traceback.FrameListener;

final class AttachStateListener implements View.OnAttachStateChangeListener {
    private FrameAwareAdMap outerMap;
    private FrameListener frameListener;

    AttachStateListener(FrameAwareAdMap map, FrameListener listener) {
        outerMap = map;
        frameListener = listener;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        outerMap.handler.getAgent().setupFrameListener(frameListener);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        outerMap.handler.getAgent().removeFrameListener(frameListener);
    }
}
