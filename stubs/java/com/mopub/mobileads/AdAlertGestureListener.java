package com.mopub.mobileads;

/** Stand-in for MoPub's ad alert gesture listener; the traceback connector only names its type. */
public class AdAlertGestureListener {
}
