/*
 * Stand-in for the Fyber SDK's rewarded video mediation adapter base (the SDK is not rebuilt):
 * what a network's adapter tells Fyber's mediation side is kept, in order, in events.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class RewardedVideoMediationAdapter<V> {
	/** What reached Fyber's mediation side, e.g. "sendValidationEvent Success" or "notifyVideoStarted". */
	public final List<String> events = new ArrayList<String>();
	private final V adapter;

	public RewardedVideoMediationAdapter(V adapter) {
		this.adapter = adapter;
	}

	public abstract void videosAvailable(Context context);

	public abstract void startVideo(Activity activity);

	public abstract void startPrecaching();

	protected void sendValidationEvent(TPNVideoValidationResult result) {
		events.add("sendValidationEvent " + result);
	}

	protected void notifyVideoStarted() {
		events.add("notifyVideoStarted");
	}

	protected void notifyVideoError() {
		events.add("notifyVideoError");
	}

	protected void notifyCloseEngagement() {
		events.add("notifyCloseEngagement");
	}

	protected void setVideoPlayed() {
		events.add("setVideoPlayed");
	}
}
