/*
 * Static bridge between native code and MoPub rewarded videos, keyed by ad unit id. init installs
 * a single listener whose callbacks forward to the native methods. load and show run on the UI
 * thread and first check that MoPubWrapper reports the SDK initialized. Any failure is reported
 * through the same native callbacks the listener uses. Below Android API 16 no listener is
 * installed, and load and show report an error right away.
 */
package com.velsavio.ads;

import android.os.Build;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubRewardedVideosWrapper {
	private static boolean initialized = false;
	/**
	 * An empty array, passed to every load, so no mediation settings are supplied.
	 */
	private static MediationSettings[] mediationSettings = null;

	public static synchronized boolean init() {
		if (!initialized) {
			// Set under the class lock, so only one call installs the listener and the Tapjoy
			// helper.
			initialized = true;
			mediationSettings = new MediationSettings[0];

			if (Build.VERSION.SDK_INT >= 16) {
				Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
					@Override
					public void run() {
						MoPubRewardedVideos.setRewardedVideoListener(new MoPubWrapperRewardedVideoListener());
						TapjoyHelper.init();
					}
				});
			} else {
				return false;
			}
		}

		return true;
	}

	public static void load(final String adUnitId, final String keywords, final String customerId) {
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					if (!MoPubWrapper.isInitialized()) {
						// Reported with the adUnitId through the load-failure callback instead of
						// being thrown, so native code handles it like any other failed load.
						onRewardedVideoLoadFailure(adUnitId, "MoPub SDK is not initialized! Initialize it before loading an ad.");
					} else {
						MoPubRewardedVideoManager.RequestParameters params = new MoPubRewardedVideoManager.RequestParameters(keywords, null, null, customerId);
						MoPubRewardedVideos.loadRewardedVideo(adUnitId, params, mediationSettings);
					}
				}
			});
		} else {
			onRewardedVideoLoadFailure(adUnitId, "Unable to show Ads in this SDK version.");
		}
	}

	public static void show(final String adUnitId, final String customData) {
		if (Build.VERSION.SDK_INT >= 16) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					if (!MoPubWrapper.isInitialized()) {
						onRewardedVideoPlaybackError(adUnitId, "MoPub SDK is not initialized! Initialize it before showing an ad.");
					} else {
						// Checked first so that a missing ad produces a playback error carrying
						// VIDEO_NOT_AVAILABLE's text, instead of a call to show.
						if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
							MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
						} else {
							onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE.toString());
						}
					}
				}
			});
		} else {
			// Below API 16 the error is sent synchronously on the caller's thread.
			onRewardedVideoPlaybackError(adUnitId, "Unable to show Ads in this SDK version.");
		}
	}

	private static native void onRewardedVideoLoadSuccess(String adUnitId);
	private static native void onRewardedVideoLoadFailure(String adUnitId, String errorCode);
	private static native void onRewardedVideoStarted(String adUnitId);
	private static native void onRewardedVideoPlaybackError(String adUnitId, String errorCode);
	private static native void onRewardedVideoClosed(String adUnitId);
	private static native void onRewardedVideoCompleted(String adUnitId, String rewardLabel, int rewardAmount);
	private static native void onRewardedVideoClicked(String adUnitId);

	/**
	 * Each method calls the outer native method by its qualified name. An unqualified call would
	 * resolve to the listener's own method of the same name and recurse.
	 */
	private static class MoPubWrapperRewardedVideoListener implements MoPubRewardedVideoListener {
		@Override
		public void onRewardedVideoLoadSuccess(String adUnitId) {
			MoPubRewardedVideosWrapper.onRewardedVideoLoadSuccess(adUnitId);
		}

		@Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
			// MoPubErrorCode values cross to native code as their toString text.
			MoPubRewardedVideosWrapper.onRewardedVideoLoadFailure(adUnitId, errorCode.toString());
		}

		@Override
		public void onRewardedVideoStarted(String adUnitId) {
			MoPubRewardedVideosWrapper.onRewardedVideoStarted(adUnitId);
		}

		@Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
			MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(adUnitId, errorCode.toString());
		}

		@Override
		public void onRewardedVideoClicked(String adUnitId) {
			MoPubRewardedVideosWrapper.onRewardedVideoClicked(adUnitId);
		}

		@Override
		public void onRewardedVideoClosed(String adUnitId) {
			MoPubRewardedVideosWrapper.onRewardedVideoClosed(adUnitId);
		}

		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
			// Only successful rewards with at least one ad unit are reported. The report uses only
			// the first id the set's iterator yields, along with the reward's label and amount.
			if (reward.isSuccessful() && !adUnitIds.isEmpty()) {
				MoPubRewardedVideosWrapper.onRewardedVideoCompleted(adUnitIds.iterator().next(), reward.getLabel(), reward.getAmount());
			}
		}
	}
}
