package com.mopub.nativeads;

/** Stand-in for MoPub's native ad renderer type. */
public interface MoPubAdRenderer {
}
