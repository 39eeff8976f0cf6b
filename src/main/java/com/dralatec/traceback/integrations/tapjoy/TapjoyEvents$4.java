package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class TapjoyEvents$4 extends LocalEvent {
    private TapjoyEvents owner;
    
    TapjoyEvents$4(final TapjoyEvents ex) {
        super();
        this.owner = ex;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        TapjoyEvents.access$7300(this.owner, data);
    }
}
