/*
 * Passes each local event to TapjoyEvents.handleAdClosed with the stored TapjoyEvents, the JSON
 * data, and the extra parameter getParam returns for index 1.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdClosedReceiver extends LocalEvent {
    private TapjoyEvents owner;
    
    AdClosedReceiver(final TapjoyEvents events) {
        super();
        this.owner = events;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        // That parameter is cast to Activity, so a value of another type raises
        // ClassCastException.
        TapjoyEvents.handleAdClosed(this.owner, data, (Activity)this.getParam(1, params));
    }
}
