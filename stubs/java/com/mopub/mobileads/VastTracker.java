package com.mopub.mobileads;

/** Stand-in for a VAST tracker; the traceback connector only names its type. */
public class VastTracker {
}
