package com.dralatec.traceback.internal;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Knows the activity seen last and the device's id: the advertising id when Google Play services
 * answer one, else the Android id, else an id made for this run.
 */
public final class ActivityRegistry {

    /**
     * Held weakly so registering an Activity does not keep it alive after it finishes; get() then
     * returns null.
     */
    private static WeakReference<Activity> lastActivity = new WeakReference<Activity>(null);
    private static String madeUid;

    private ActivityRegistry() {
    }

    public static synchronized void register(Activity activity) {
        lastActivity = new WeakReference<Activity>(activity);
    }

    /** Blocks while the advertising id is looked up, so it is called off the main thread. */
    public static String getUid(Context context) {
        if (context == null) {
            // Without a context, the last registered Activity stands in for it; that Activity may
            // already be gone, leaving context null.
            context = lastActivity.get();
        }
        String uid = advertisingId(context);
        // The Android id is only tried when there is a context to read it from.
        if (TextUtils.isEmpty(uid) && context != null) {
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(uid)) {
            // Synchronized so that concurrent first calls agree on one id; that id then stays the
            // same for the rest of the process.
            synchronized (ActivityRegistry.class) {
                if (madeUid == null) {
                    madeUid = UUID.randomUUID().toString();
                }
                uid = madeUid;
            }
        }
        return uid;
    }

    private static String advertisingId(Context context) {
        try {
            // Looked up by reflection, so this class loads and runs even when Google Play services
            // are absent.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            // Google Play services are absent or have no id to give
            return null;
        }
    }
}
