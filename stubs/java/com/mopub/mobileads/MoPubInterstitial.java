package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the MoPub SDK's interstitial (com.mopub.mobileads.MoPubInterstitial), not the real
 * SDK. There is no ad server: a load with an ad unit id fills through the build's interstitial
 * adapter, held in a field as MoPub holds it, and one without fails. A shown ad is clicked and
 * dismissed. Events reach the listener on the main looper, none after destroy.
 */
public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String adUnitId;
	private String keywords;
	private InterstitialAdListener listener;
	private CustomEventInterstitial customEventInterstitial;
	private boolean ready;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * MoPub's show returns whether an ad was shown; this one returns nothing and, with no ad
	 * ready, does nothing.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				} else {
					customEventInterstitial = new GooglePlayServicesInterstitial();
					ready = true;
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInterstitialShown(MoPubInterstitial.this);
				}
				if (listener != null) {
					listener.onInterstitialClicked(MoPubInterstitial.this);
				}
				if (listener != null) {
					listener.onInterstitialDismissed(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void destroy() {
		listener = null;
		customEventInterstitial = null;
		ready = false;
	}
}
