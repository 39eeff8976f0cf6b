// Stand-in for com.adjust.sdk.Adjust (Adjust SDK), plain: the default instance, and no Adjust id,
// since nothing here is attributed by Adjust.
package com.adjust.sdk;

public final class Adjust {
    private static final AdjustInstance defaultInstance = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static String getAdid() {
        return null;
    }
}
