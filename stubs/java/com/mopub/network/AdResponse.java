package com.mopub.network;

/** Stand-in for MoPub's ad response: what the ad server answered for one ad unit. */
public class AdResponse {
	/**
	 * Nothing here sets these fields, so each getter returns null, unlike MoPub's response, which
	 * its builder fills.
	 */
	private String adUnitId;
	private String adType;
	private String networkType;
	private String clickTrackingUrl;
	private String impressionTrackingUrl;
	private String dspCreativeId;
	private String stringBody;

	public String getAdUnitId() {
		return adUnitId;
	}

	public String getAdType() {
		return adType;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}

	public String getImpressionTrackingUrl() {
		return impressionTrackingUrl;
	}

	public String getDspCreativeId() {
		return dspCreativeId;
	}

	public String getStringBody() {
		return stringBody;
	}
}
