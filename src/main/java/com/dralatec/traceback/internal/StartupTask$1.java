package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class StartupTask$1 extends LocalEvent {
    private StartupTask owner;

    StartupTask$1(StartupTask startupTask) {
        owner = startupTask;
    }

    @Override
    public final void onEvent(JSONObject parameters, Object... args) {
        AttributionCallback.access$12200(owner.this$0);
    }
}
