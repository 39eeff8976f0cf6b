package com.mopub.common;

/** Stand-in for the MoPub SDK's start listener (com.mopub.common.SdkInitializationListener), not the real SDK. */
public interface SdkInitializationListener {
	void onInitializationFinished();
}
