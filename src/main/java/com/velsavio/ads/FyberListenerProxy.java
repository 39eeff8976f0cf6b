/*
 * Receives Fyber request outcomes and keeps a ready ad intent in FyberWrapper.loadedIntent for
 * presentRewardedVideo. Each outcome is also forwarded to the native listener.
 */
package com.velsavio.ads;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

/**
 * Serves Fyber's callbacks to the rest of the app.
 */
class FyberListenerProxy implements RequestCallback {
	@Override
	public void onAdAvailable(Intent intent) {
		AdFormat.fromIntent(intent);

		FyberWrapper.loadedIntent = intent;
		NativeFyberListener.onAdAvailable();
	}

	@Override
	public void onAdNotAvailable(AdFormat adFormat) {
		// Clearing the intent here and on request errors keeps presentRewardedVideo from showing
		// an ad left over from an earlier request.
		FyberWrapper.loadedIntent = null;
		NativeFyberListener.onAdNotAvailable();
	}

	@Override
	public void onRequestError(RequestError error) {
		FyberWrapper.loadedIntent = null;
		NativeFyberListener.onRequestError(error.getDescription());
	}	
}
