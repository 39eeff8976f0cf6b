// Stand-in for com.adjust.sdk.AdjustInstance (Adjust SDK), plain: no attribution arrives here, so it
// answers none.
package com.adjust.sdk;

public final class AdjustInstance {
    AdjustInstance() {
    }

    public AdjustAttribution getAttribution() {
        return null;
    }
}
