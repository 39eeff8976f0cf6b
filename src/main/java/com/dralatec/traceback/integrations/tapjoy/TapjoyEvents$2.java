package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class TapjoyEvents$2 extends LocalEvent {
    private TapjoyEvents owner;
    
    TapjoyEvents$2(final TapjoyEvents ex) {
        super();
        this.owner = ex;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        TapjoyEvents.access$7200(this.owner, data, (Activity)this.getParam(1, params));
    }
}
