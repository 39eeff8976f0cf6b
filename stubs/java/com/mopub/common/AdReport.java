package com.mopub.common;

/** Stand-in for MoPub's ad report; the traceback connector only names its type. */
public class AdReport {
}
