/*
 * A concrete connector that hands its context and agent to TapjoyConnectorBase and declares
 * version constants, which the getters it inherits never read.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackTapjoy extends TapjoyConnectorBase {

    public static final String CONNECTOR_VERSION = "3.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "11.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "12.0.0";
    public static final String MIN_AGENT_VERSION = "3.0.0";

    public TracebackTapjoy(Context ctx, IAgent agent) {
        super(ctx, agent);
    }

}
