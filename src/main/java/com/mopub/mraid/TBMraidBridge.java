package com.mopub.mraid;

/**
 * The SDK's own helper, placed in MoPub's package to read the bridge's package-private click state.
 */
public final class TBMraidBridge {
    private TBMraidBridge() {
    }

    /** Whether the ad behind the bridge was clicked. */
    public static boolean isClicked(MraidBridge bridge) {
        // Compiles only while this class stays in com.mopub.mraid, since isClicked is
        // package-private.
        return bridge.isClicked();
    }
}
