/*
 * Stand-in for the Fyber SDK's rewarded video requester (the SDK is not rebuilt): it answers on
 * the main looper with an ad, an Intent for the rewarded video Activity carrying what was asked,
 * once the SDK was started in the requesting context's application, and with an error otherwise.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRequester {
	private final RequestCallback callback;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private String placementId;

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	public RewardedVideoRequester withPlacementId(String placementId) {
		this.placementId = placementId;
		return this;
	}

	public RewardedVideoRequester addParameters(Map<String, String> parameters) {
		this.parameters.putAll(parameters);
		return this;
	}

	public void request(final Context context) {
		final boolean started = Fyber.Settings.of(context) != null;
		final Intent ad = new Intent().setClassName(context, AdFormat.REWARDED_VIDEO.activityName)
				.putExtra("placementId", placementId).putExtra("parameters", new HashMap<String, String>(parameters));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					callback.onAdAvailable(ad);
				} else {
					callback.onRequestError(new RequestError("SDK not started"));
				}
			}
		});
	}
}
