package com.mopub.nativeads;

/**
 * The SDK's own helper, placed in MoPub's package to reach the package-private class that keeps
 * the static map of views to their native ads.
 */
public final class TBNativeAdViewHelper {
    private TBNativeAdViewHelper() {
    }

    /** The class holding the static view-to-ad map. */
    public static Class nativeAdViewHelperClass() {
        // Only the class is returned; reaching its static map from outside this package needs
        // reflection.
        return NativeAdViewHelper.class;
    }
}
