package com.mopub.nativeads;

/** Stand-in for MoPub's static native ad renderer; the traceback connector only names its type. */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
}
