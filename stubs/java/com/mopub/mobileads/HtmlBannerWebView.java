package com.mopub.mobileads;

import android.content.Context;

/** Stand-in for MoPub's banner WebView. */
public class HtmlBannerWebView extends BaseHtmlWebView {
	public HtmlBannerWebView(Context context) {
		super(context);
	}
}
