package com.dralatec.traceback.internal;

import org.json.JSONObject;

/**
 * Takes the events the SDK's parts hand on: ad events, errors and ready-made events.
 */
public interface EventDispatcher {
    void dispatchExpanded(String name, JSONObject data);

    void sendEventWithData(String tag, String message, String detail, String stackTrace, JSONObject data,
            boolean forceLocal);

    void sendEvent(String tag, String message, String detail, String extra);

    /**
     * Takes a ready-made event; HeldEventRelease passes held events through here.
     */
    void dispatch(Event event);
}
