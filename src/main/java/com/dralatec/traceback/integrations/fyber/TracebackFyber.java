/*
 * Declares the final connector class, which adds only a constructor and public version constants
 * to FyberConnector.
 */
package com.dralatec.traceback.integrations.fyber;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Traceback-Fyber Connector class.
 */
public final class TracebackFyber extends FyberConnector {
    /**
     * These version strings are plain constants; nothing in this class compares them with the
     * running SDK or agent.
     */
    public static final  String SDK_MIN_SUPPORTED_VERSION = "8.3.0";
    public static final  String SDK_MAX_SUPPORTED_VERSION = "8.22.0";
    public static final  String CONNECTOR_VERSION = "3.0.1";
    public static final  String MIN_AGENT_VERSION = "3.0.0";

	public TracebackFyber(Context context, IAgent agent) {
        super(context, agent);
	}
}
