package com.mopub.mobileads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for a VAST video's configuration, as MoPub hands it to its video activity in an extra. */
public class VastVideoConfig implements Serializable {
	private boolean rewardedVideo;
	private final List<VastTracker> impressionTrackers = new ArrayList<VastTracker>();
	private String clickThroughUrl;
	private String dspCreativeId;
	private String networkMediaFileUrl;

	public boolean isRewardedVideo() {
		return rewardedVideo;
	}

	public List<VastTracker> getImpressionTrackers() {
		return impressionTrackers;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public String getDspCreativeId() {
		return dspCreativeId;
	}

	public String getNetworkMediaFileUrl() {
		return networkMediaFileUrl;
	}
}
