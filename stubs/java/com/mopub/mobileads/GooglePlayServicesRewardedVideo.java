package com.mopub.mobileads;

import android.os.Bundle;

/**
 * Stand-in for MoPub's Google rewarded-video adapter (com.mopub.mobileads.GooglePlayServicesRewardedVideo),
 * not the real adapter. Its settings keep their extras as the interstitial adapter's do.
 */
public class GooglePlayServicesRewardedVideo {
	public static class GooglePlayServicesMediationSettings extends GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings {
		public GooglePlayServicesMediationSettings(Bundle extras) {
			super(extras);
		}
	}
}
