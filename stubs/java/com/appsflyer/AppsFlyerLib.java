// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK), plain: it keeps the conversion listener
// it is given and answers one id per install. With no attribution service behind it, it has no
// conversion data to hand the listener.
package com.appsflyer;

import android.content.Context;

import java.util.UUID;

public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String uid;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }
}
