package com.inmobi.ads;

/** Stand-in for InMobi's ad container; the traceback connector finds it by type on the ad's WebView. */
public interface AdContainer {
}
