package com.mopub.nativeads;

/** Stand-in for MoPub's video native ad renderer; the traceback connector only names its type. */
public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {
}
