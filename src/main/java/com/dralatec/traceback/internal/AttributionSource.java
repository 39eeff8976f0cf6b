/*
 * Contract for sources configured with an Android Context and a TracebackCore to call back.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

public interface AttributionSource {

    void configure(Context context, TracebackCore callback);

}
