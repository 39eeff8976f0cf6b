package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * One ad action of the user (a display, click or close), as the SDK reported it.
 */
public interface AdAction {
    /**
     * The action's details as one JSON object.
     */
    JSONObject getAction();
}
