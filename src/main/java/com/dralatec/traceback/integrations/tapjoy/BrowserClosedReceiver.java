/*
 * Passes each local event it receives, with its JSON data, to TapjoyEvents.handleBrowserClosed
 * along with the TapjoyEvents given at construction; extra parameters are ignored.
 */
package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class BrowserClosedReceiver extends LocalEvent {
    private TapjoyEvents owner;
    
    BrowserClosedReceiver(final TapjoyEvents events) {
        super();
        this.owner = events;
    }
    
    @Override
    public final void onEvent(final JSONObject data, final Object... params) {
        TapjoyEvents.handleBrowserClosed(this.owner, data);
    }
}
