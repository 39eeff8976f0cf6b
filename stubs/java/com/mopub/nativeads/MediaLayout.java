package com.mopub.nativeads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Stand-in for MoPub's native video layout; the traceback connector only names its type. */
public class MediaLayout extends RelativeLayout {
	public MediaLayout(Context context) {
		super(context);
	}
}
