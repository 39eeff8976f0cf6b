package com.facebook.ads;

/** Stand-in for Facebook Audience Network's interstitial ad: its placement and the listener the app set. */
public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener adListener;

	public InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}
}
