/*
 * Stand-in for the Fyber SDK's ad formats (the SDK is not rebuilt): each format names the
 * Activity that shows its ads, which is how an ad's Intent tells its format.
 */
package com.fyber.ads;

import android.content.ComponentName;
import android.content.Intent;

public enum AdFormat {
	/**
	 * This stub has only rewarded video, while the Fyber SDK has more formats.
	 */
	REWARDED_VIDEO("com.fyber.ads.videos.RewardedVideoActivity");

	public final String activityName;

	AdFormat(String activityName) {
		this.activityName = activityName;
	}

	/** The format of the ad the Intent starts, or null for an Intent of no ad. */
	public static AdFormat fromIntent(Intent intent) {
		ComponentName component = intent == null ? null : intent.getComponent();
		for (AdFormat format : values()) {
			if (component != null && format.activityName.equals(component.getClassName())) {
				return format;
			}
		}
		return null;
	}
}
