package com.facebook.ads;

/** Stand-in for Facebook Audience Network's native ad listener; the traceback connector only probes for the class. */
public interface NativeAdListener extends AdListener {
}
