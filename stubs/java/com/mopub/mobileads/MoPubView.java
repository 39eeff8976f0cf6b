package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for MoPub's banner view; the traceback connector only names its class. */
public class MoPubView extends FrameLayout {
	public MoPubView(Context context) {
		super(context);
	}
}
