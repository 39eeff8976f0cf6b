package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for Facebook Audience Network's banner view: its placement and the listener the app set. */
public class AdView extends RelativeLayout implements Ad {
	private final String placementId;
	private AdListener adListener;

	public AdView(Context context, String placementId) {
		super(context);
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
