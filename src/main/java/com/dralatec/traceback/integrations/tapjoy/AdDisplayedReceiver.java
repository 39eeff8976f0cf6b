/*
 * Passes each local event to TapjoyEvents.handleAdDisplayed with the stored TapjoyEvents, the JSON
 * data, and the extra parameter getParam returns for index 1.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdDisplayedReceiver extends LocalEvent {
    private TapjoyEvents owner;
    
    AdDisplayedReceiver(final TapjoyEvents events) {
        super();
        this.owner = events;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        // The cast to Activity fails with ClassCastException if that parameter holds another type.
        TapjoyEvents.handleAdDisplayed(this.owner, data, (Activity)this.getParam(1, params));
    }
}
