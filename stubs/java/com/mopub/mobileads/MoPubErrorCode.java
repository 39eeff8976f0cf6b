package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's error codes (com.mopub.mobileads.MoPubErrorCode), not the real SDK: only those the stand-ins report. */
public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID,
	VIDEO_NOT_AVAILABLE
}
