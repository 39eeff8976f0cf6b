/*
 * Forwards each disconnect event to TracebackCore.onNetworkDisconnected for the core of the
 * StartupTask given at construction, ignoring the JSON parameters and extra arguments.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/** The network is gone: the core stops sending. */
final class NetworkDisconnectedListener extends LocalEvent {
    private StartupTask owner;

    NetworkDisconnectedListener(StartupTask startupTask) {
        owner = startupTask;
    }

    @Override
    public final void onEvent(JSONObject parameters, Object... args) {
        TracebackCore.onNetworkDisconnected(owner.core);
    }
}
