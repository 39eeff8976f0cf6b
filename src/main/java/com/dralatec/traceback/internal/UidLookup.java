package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

/** Looks up the device's id off the main thread and hands it to the callback on the main thread. */
final class UidLookup extends SafeRunnable {
    private TracebackCore owner;
    private Context context;
    final UidReadyCallback callback;

    UidLookup(TracebackCore core, Context context, UidReadyCallback callback) {
        owner = core;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Runs on whichever thread executes this task, so the lookup blocks that thread and never
        // the main one.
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
