/*
 * Forwards setup calls to the DralatecTraceback singleton. initialize and setUserId are queued to
 * the Android UI thread through Velsavio.queueEvent, so they run later and in queue order.
 * setUserConsentGDPR runs at once on the caller's thread.
 */
package com.velsavio.ads;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.dralatec.traceback.DralatecTraceback;

public class DralatecTracebackWrapper {
    public static void initialize(final String projectKey, final String userId, final boolean devMode) {
    	Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
		       DralatecTraceback.getInstance().initialize(Velsavio.getActivity(), projectKey, userId, devMode);
			}
    	});
    }
    public static void setUserId(final String userId) {
    	Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
		    	DralatecTraceback.getInstance().setUserId(userId);
			}
    	});
    }
	/**
	 * Not queued, so this can reach the singleton before an earlier queued initialize has run.
	 */
	public static void setUserConsentGDPR(boolean userHasGivenConsent) {
		DralatecTraceback.getInstance().setUserConsent(userHasGivenConsent);
	}
}
