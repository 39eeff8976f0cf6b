package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MoPub SDK's rewarded videos (com.mopub.mobileads.MoPubRewardedVideos), not the
 * real SDK. There is no ad server: every ad unit loads, and its ad grants the reward named in the
 * request's keywords ("reward_label:coins,reward_amount:5"), or an unsuccessful one without them.
 * A shown ad plays once to its reward. Events reach the listener on the main looper.
 */
public class MoPubRewardedVideos {
	private static final Map<String, MoPubReward> loaded = new HashMap<String, MoPubReward>();
	private static MoPubRewardedVideoListener listener;

	public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
		listener = rewardedVideoListener;
	}

	public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters,
			MediationSettings... mediationSettings) {
		String label = null;
		int amount = 0;
		String keywords = parameters == null || parameters.keywords == null ? "" : parameters.keywords;
		for (String keyword : keywords.split(",")) {
			if (keyword.startsWith("reward_label:")) {
				label = keyword.substring("reward_label:".length());
			} else if (keyword.startsWith("reward_amount:")) {
				amount = Integer.parseInt(keyword.substring("reward_amount:".length()));
			}
		}
		final MoPubReward reward = new MoPubReward(label != null, label, amount);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded.put(adUnitId, reward);
				if (listener != null) {
					listener.onRewardedVideoLoadSuccess(adUnitId);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return loaded.containsKey(adUnitId);
	}

	/**
	 * The customData is ignored here; MoPub passes it along for server-side reward callbacks.
	 */
	public static void showRewardedVideo(final String adUnitId, String customData) {
		final MoPubReward reward = loaded.remove(adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (reward == null) {
					listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
					return;
				}
				listener.onRewardedVideoStarted(adUnitId);
				listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
				listener.onRewardedVideoClosed(adUnitId);
			}
		});
	}
}
