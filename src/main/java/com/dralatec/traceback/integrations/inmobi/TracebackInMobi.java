/*
 * Declares the final connector class, which adds only a constructor and public version constants
 * to InMobiConnector.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback-InMobi Connector class.
 */
public final class TracebackInMobi extends InMobiConnector {
    /**
     * These version strings are plain constants; nothing in this class checks them against the
     * running SDK or agent.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "7.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.1.1";
    public static final String CONNECTOR_VERSION = "2.0.1";
    public static final String MIN_AGENT_VERSION = "3.0.0";

	public TracebackInMobi(Context context, IAgent agent) {
        super(context, agent);
	}
}
