/*
 * Callback with two entry points: a parsed JSONObject result or an HttpResponse.
 */
package com.dralatec.traceback.internal;

import org.json.JSONObject;

public interface JsonHandler {
    void handle(final JSONObject result);

    void handle(final HttpResponse response);
}
