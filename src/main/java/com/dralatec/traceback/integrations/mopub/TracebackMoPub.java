package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Public entry type for the MoPub connector; it adds no behaviour to MoPubConnector but re-exposes
 * its version constants and its constructor.
 */
public final class TracebackMoPub extends MoPubConnector  {
    public final static String CONNECTOR_VERSION = MoPubConnector.CONNECTOR_VERSION;
    public final static String MIN_AGENT_VERSION = MoPubConnector.MIN_AGENT_VERSION;
    public final static String SDK_MIN_SUPPORTED_VERSION = MoPubConnector.SDK_MIN_SUPPORTED_VERSION;
    public final static String SDK_MAX_SUPPORTED_VERSION = MoPubConnector.SDK_MAX_SUPPORTED_VERSION;

    public TracebackMoPub(Context context, IAgent agent) {
        super(context, agent);
    }

}
