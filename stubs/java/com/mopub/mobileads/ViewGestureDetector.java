package com.mopub.mobileads;

/** Stand-in for MoPub's gesture detector; the traceback connector only names its type. */
public class ViewGestureDetector {
}
