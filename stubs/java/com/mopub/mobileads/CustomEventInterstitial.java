package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's interstitial adapter base (com.mopub.mobileads.CustomEventInterstitial), not the real SDK. */
public abstract class CustomEventInterstitial {
}
