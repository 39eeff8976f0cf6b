package com.mopub.mraid;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for MoPub's MRAID bridge: it keeps, package-private, whether its ad was clicked. */
public class MraidBridge {
	private boolean clicked;

	boolean isClicked() {
		return clicked;
	}

	/** Stand-in for the WebView an MRAID ad runs in. */
	public static class MraidWebView extends WebView {
		public MraidWebView(Context context) {
			super(context);
		}
	}
}
