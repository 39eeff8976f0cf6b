package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

final class AttributionCallback$2 extends SafeRunnable {
    private AttributionCallback owner;
    private Context context;
    final UidReadyCallback callback;

    AttributionCallback$2(AttributionCallback attributionCallback, Context context, UidReadyCallback callback) {
        owner = attributionCallback;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        final String uid = ActivityRegistry.getUid(context);
        // Deliver the result on the main thread
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                callback.onUidReady(uid);
            }
        });
    }
}
