/*
 * Stand-in for the IronSource SDK (the SDK is not rebuilt): it keeps the one rewarded video
 * listener, loads one video once a listener is set and shows it by placement name, calling the
 * listener on the main looper; a shown video is gone.
 */
package com.ironsource.mediationsdk;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	private static RewardedVideoListener listener;
	private static boolean available;

	/**
	 * Here setting the listener loads a video, whereas IronSource loads rewarded videos only after
	 * IronSource.init.
	 */
	public static void setRewardedVideoListener(final RewardedVideoListener rewardedVideoListener) {
		listener = rewardedVideoListener;
		available = false;
		post(new Runnable() {
			@Override
			public void run() {
				available = true;
				rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
			}
		});
	}

	public static boolean isRewardedVideoAvailable() {
		return available;
	}

	public static void showRewardedVideo(final String placementName) {
		final RewardedVideoListener shownTo = listener;
		final boolean shown = available;
		available = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (!shown) {
					shownTo.onRewardedVideoAdShowFailed(new IronSourceError("no video available"));
					return;
				}
				Placement placement = new Placement(placementName);
				shownTo.onRewardedVideoAdOpened();
				shownTo.onRewardedVideoAdStarted();
				shownTo.onRewardedVideoAdEnded();
				shownTo.onRewardedVideoAdRewarded(placement);
				shownTo.onRewardedVideoAdClosed();
				shownTo.onRewardedVideoAvailabilityChanged(false);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
