package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

/** Stand-in for MoPub's Google interstitial adapter (com.mopub.mobileads.GooglePlayServicesInterstitial), not the real adapter. */
public class GooglePlayServicesInterstitial extends CustomEventInterstitial {
	public static class GooglePlayServicesMediationSettings implements MediationSettings {
		private final Bundle extras;

		public GooglePlayServicesMediationSettings(Bundle extras) {
			this.extras = extras;
		}

		public Bundle getExtras() {
			return extras;
		}
	}
}
