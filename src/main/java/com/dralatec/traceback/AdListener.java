package com.dralatec.traceback;

/**
 * Told by the SDK when an ad it tracks is displayed or closed.
 */
public interface AdListener {
    /**
     * Told that an ad of this type from source was displayed.
     */
    void adDisplayed(String source, Advertising.AdType type);

    void adClosed(String source, Advertising.AdType type);
}
