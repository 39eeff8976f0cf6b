package com.dralatec.traceback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Receives the SDK's local events, posted by {@link LocalEventManager#post}, with their data and
 * objects. The SDK registers it by event name on the local broadcast manager.
 */
public abstract class LocalEvent extends BroadcastReceiver {

    public abstract void onEvent(JSONObject data, Object... params);

    /** The object posted at the index, or null when fewer were posted. */
    public Object getParam(int index, Object[] params) {
        // A null array or a negative index also gives null, so callers need no bounds check.
        return params != null && index >= 0 && index < params.length ? params[index] : null;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        // Runs safe: a failing event never reaches the thread that delivers it.
        new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                // Reads data and objects back in the form LocalEventManager.post wrote them; a
                // JSON parse error is caught by SafeRunnable.
                onEvent(LocalEventManager.readData(intent), LocalEventManager.readParams(intent));
            }
        }.run();
    }
}
