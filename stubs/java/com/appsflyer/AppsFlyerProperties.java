// Stand-in for com.appsflyer.AppsFlyerProperties (AppsFlyer SDK), plain: no install referrer was
// received, so it answers none.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
