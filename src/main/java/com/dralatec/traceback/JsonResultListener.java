/*
 * Receives one JSON result once it is ready.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

public interface JsonResultListener {
    void onResult(JSONObject result);
}
