package com.mopub.nativeads;

/** Stand-in for MoPub's native impression interface. */
public interface ImpressionInterface {
	int getImpressionMinTimeViewed();
}
