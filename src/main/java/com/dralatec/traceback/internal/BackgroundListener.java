package com.dralatec.traceback.internal;

/**
 * A listener that catches Activity background states
 *
 */
public interface BackgroundListener {
	public void onBackground();
}
