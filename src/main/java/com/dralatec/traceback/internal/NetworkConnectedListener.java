package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/** The network is back: the core sends what is stored. */
final class NetworkConnectedListener extends LocalEvent {
    private StartupTask owner;

    NetworkConnectedListener(StartupTask startupTask) {
        owner = startupTask;
    }

    @Override
    public final void onEvent(JSONObject parameters, Object... args) {
        // The stored events are sent on a new thread, so this receiver returns at once.
        TracebackCore.onNetworkConnected(owner.core);
    }
}
