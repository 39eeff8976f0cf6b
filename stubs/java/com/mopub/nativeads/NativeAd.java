package com.mopub.nativeads;

/** Stand-in for a MoPub native ad: the base ad loaded for an ad unit and the renderer that shows it. */
public class NativeAd {
	private final String adUnitId;
	private final BaseNativeAd baseNativeAd;
	private final MoPubAdRenderer moPubAdRenderer;

	public NativeAd(String adUnitId, BaseNativeAd baseNativeAd, MoPubAdRenderer moPubAdRenderer) {
		this.adUnitId = adUnitId;
		this.baseNativeAd = baseNativeAd;
		this.moPubAdRenderer = moPubAdRenderer;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public BaseNativeAd getBaseNativeAd() {
		return baseNativeAd;
	}

	public MoPubAdRenderer getMoPubAdRenderer() {
		return moPubAdRenderer;
	}
}
