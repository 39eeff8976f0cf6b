/*
 * Static entry points for the Fyber SDK, each running its work on the Android UI thread through
 * Velsavio.queueEvent. init starts the SDK and registers FyberActivityListener.
 * requestRewardedVideo sends its results to FyberListenerProxy, which stores a ready intent in
 * loadedIntent. presentRewardedVideo launches that intent with REQUEST_CODE, and the activity
 * result comes back through FyberActivityListener. The static fields are the state shared between
 * these steps, so presenting does nothing until a request has succeeded.
 */
package com.velsavio.ads;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

/*
 * Wraps Fyber's SDK Java API.
 */
public class FyberWrapper {
	/**
	 * Must equal the code checked in FyberActivityListener, or the activity result is never
	 * reported.
	 */
	final static int REQUEST_CODE = 9318;

	private final static FyberListenerProxy listenerProxy = new FyberListenerProxy();
	private static boolean initialized = false;
	private static Fyber.Settings fyberSettings = null;
	/**
	 * Set and cleared by FyberListenerProxy and consumed once by presentRewardedVideo.
	 */
	static Intent loadedIntent = null;

	public static synchronized boolean init(final String appId, final String securityToken, final String userId) {
		// The outer check only avoids queueing. initialized is set on the UI thread after start
		// succeeds, so several calls made before then each queue a runnable, and the inner check
		// lets only the first do the work.
		if (!initialized) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					if (!initialized) {

						FyberActivityListener activityListener = new FyberActivityListener();
						Velsavio.addListener(activityListener);
						activityListener.onResume();

						try {
							fyberSettings = Fyber.with(appId, Velsavio.getActivity())
								.withUserId(userId)
								.withSecurityToken(securityToken)
								.start();

							fyberSettings.notifyUserOnCompletion(false);

							fyberSettings.notifyUserOnReward(false);

							initialized = true;
							NativeFyberListener.onSDKInitialized();
						} catch (RuntimeException exception) {
							// initialized stays false after a failure, so a later init call tries
							// again with a fresh listener.
							Velsavio.removeListener(activityListener);
							exception.printStackTrace();
						}
					}
				}
			});
		}
		// Returns true as soon as the work is queued. Actual success is signalled later by
		// NativeFyberListener.onSDKInitialized.
		return true;
	}

	public static void enableLogging(boolean value) {
		FyberLogger.enableLogging(value);
	}

	public static void requestRewardedVideo(final String placementId, final Map<String,String> customParameters) {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				RewardedVideoRequester requester = RewardedVideoRequester.create(listenerProxy);
				// A null or empty placement id, or null or empty parameters, are left off the
				// request.
				if (placementId != null && !placementId.isEmpty()) {
					requester.withPlacementId(placementId);
				}
				if (customParameters != null && !customParameters.isEmpty()) {
					requester.addParameters(customParameters);
				}
				requester.request(Velsavio.getActivity());
			}
		});
	}

	public static void presentRewardedVideo() {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				if (loadedIntent != null) {
					Velsavio.getActivity().startActivityForResult(loadedIntent, REQUEST_CODE);
					// Cleared after launch so each loaded ad is shown at most once; a second call
					// without a new request does nothing.
					loadedIntent = null;
				}
			}
		});
	}

	public static void updateUserId(final String userId) {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				// fyberSettings stays null until init succeeds; until then the call does nothing.
				if (fyberSettings != null) {
					fyberSettings.updateUserId(userId);
				}
			}
		});
	}

	public static void showTestSuiteUI() {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				IntegrationAnalyzer.showTestSuite(Velsavio.getActivity());
			}
		});
	}
	
	public static void setUserConsentGDPR(final boolean userHasGivenConsent) {
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				User.setGdprConsent(userHasGivenConsent, Velsavio.getActivity());
			}
		});
	}
}
