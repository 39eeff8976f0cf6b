package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for InMobi's banner view: the placement it shows, which the traceback connector reads by reflection. */
public class InMobiBanner extends RelativeLayout {
	private final long placementId;

	public InMobiBanner(Context context, long placementId) {
		super(context);
		this.placementId = placementId;
	}
}
