package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class TapjoyEvents$1 extends LocalEvent {
    private TapjoyEvents owner;
    
    TapjoyEvents$1(final TapjoyEvents ex) {
        super();
        this.owner = ex;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        TapjoyEvents.access$7100(this.owner, data);
    }
}
