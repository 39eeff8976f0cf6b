package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class TapjoyEvents$3 extends LocalEvent {
    private TapjoyEvents owner;
    
    TapjoyEvents$3(final TapjoyEvents ex) {
        super();
        this.owner = ex;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        TapjoyEvents.access$6900(this.owner, data);
    }
}
