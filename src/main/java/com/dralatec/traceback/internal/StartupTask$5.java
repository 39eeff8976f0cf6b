package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class StartupTask$5 extends LocalEvent {
    private StartupTask owner;

    StartupTask$5(StartupTask startupTask) {
        owner = startupTask;
    }

    @Override
    public final void onEvent(JSONObject parameters, Object... args) {
        AttributionCallback.access$11600(owner.this$0);
    }
}
