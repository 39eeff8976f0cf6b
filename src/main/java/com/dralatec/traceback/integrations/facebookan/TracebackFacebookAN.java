/*
 * Publishes this connector's version, the minimum agent version, and the SDK version range it
 * accepts. It passes context and agent straight to FacebookAdsConnector and adds no behavior of
 * its own.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * @see {@link FacebookAdsConnector}
 */
public final class TracebackFacebookAN extends FacebookAdsConnector {
	public static final String MIN_AGENT_VERSION           = "3.0.0";
	public static final String SDK_MIN_SUPPORTED_VERSION   = "4.22.0";
	public static final String SDK_MAX_SUPPORTED_VERSION   = "4.99.1";
	public static final String CONNECTOR_VERSION           = "3.0.1";

	public TracebackFacebookAN(final Context context, final IAgent agent) {
		super(context, agent);
	}
}
