package com.mopub.nativeads;

/** Stand-in for MoPub's native click handler; the traceback connector only names its class. */
public class NativeClickHandler {
}
