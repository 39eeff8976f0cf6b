package com.mopub.nativeads;

/** Stand-in for MoPub's native click interface; the traceback connector only names its type. */
public interface ClickInterface {
}
