// Stand-in for com.adjust.sdk.AdjustAttribution (Adjust SDK), plain: the project only reads its fields
// by reflection, and no attribution ever arrives here.
package com.adjust.sdk;

public final class AdjustAttribution {
    private AdjustAttribution() {
    }
}
