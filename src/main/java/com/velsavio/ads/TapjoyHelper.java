package com.velsavio.ads;

import com.tapjoy.Tapjoy;
import com.velsavio.framework.Velsavio;

/**
 * Readies the Tapjoy SDK for MoPub's Tapjoy adapter with the game's activity. Called before each
 * interstitial and rewarded-video setup, from any thread; only the first call does the work.
 */
public class TapjoyHelper {
	private static boolean initialized = false;

	public static synchronized void init() {
		if (!initialized) {
			// Set first, so later calls never retry, even if the activity was null or setActivity
			// threw.
			initialized = true;
			Tapjoy.setActivity(Velsavio.getActivity());
		}
	}
}
