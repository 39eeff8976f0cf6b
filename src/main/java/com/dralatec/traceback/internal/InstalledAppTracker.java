/*
 * Keeps per-package JSON records in the store's non-encrypted area and posts an installed-app
 * event once a recorded package is found installed. storeAppData writes a record under a fixed
 * prefix plus the package name. scanInstalledApps runs at most once per 10 seconds and starts a
 * background thread for the work. That thread lists installed apps, matches their packages against
 * the stored keys, deletes each matched record, adds an age value and posts the JSON through
 * LocalEventManager. It then drops records whose stored time has passed. The remaining methods
 * wrap PackageManager lookups and return 0, null, -1 or an empty list when a lookup fails.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstalledAppTracker {

    /**
     * Seven days in milliseconds (604,800,000). removeExpiredEntries treats the stored time field
     * as an expiry, so subtracting this constant gives the start of a record's window.
     */
    public static final long CACHE_LIFETIME = TimeUnit.DAYS.toMillis(7);
    private static final long THROTTLE_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    private Context context;
    private KeevaStore store;
    /**
     * Stays 0 until the first scan, so the first call always passes the throttle; it is read and
     * written only inside the synchronized scanInstalledApps.
     */
    private long lastScanTime;

    InstalledAppTracker(Context context, KeevaStore store) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        this.store = store;
    }

    public final List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> apps;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 request no extra metadata; any failure yields an empty list, so the scan
            // simply matches nothing.
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\u3b20', 21).intern(), decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
            return new ArrayList<>();
        }
        return apps;
    }

    public final synchronized void scanInstalledApps() {
        // Scans at most once per throttle interval, on a background thread
        if (System.currentTimeMillis() - lastScanTime > THROTTLE_INTERVAL) {
            // Set before the thread starts, so calls within the next 10 seconds are rejected even
            // while this scan is still running.
            lastScanTime = System.currentTimeMillis();
            Runnable scanTask = new SafeRunnable() {
                @Override
                public final void safeRun() {
                    List<ApplicationInfo> installedApps = getInstalledApps();
                    Map<String, String> activeEntries = store.getNonEncryptedQuery(decodeString(212, '\0', 19).intern() + decodeString(55, '\0', 1).intern());
                    for (ApplicationInfo app : installedApps) {
                        // The keys are checked as prefix plus package name, the same form
                        // storeAppData writes.
                        if (activeEntries.containsKey(decodeString(212, '\0', 19).intern() + app.packageName)) {
                            String data = activeEntries.get(decodeString(212, '\0', 19).intern() + app.packageName);
                            // Removing the record before parsing means each record produces at
                            // most one event, even when its JSON fails to parse.
                            store.removeNonEncryptedKey(decodeString(212, '\0', 19).intern() + app.packageName);
                            long installTime = getFirstInstallTime(app.packageName);
                            try {
                                JSONObject eventJson = new JSONObject(data);
                                // Example: stored time 1,000,000,000 gives a window start of
                                // 1,000,000,000 − 604,800,000 = 395,200,000; an install at
                                // 400,000,000 stores an age of 4,800,000 ms.
                                if (installTime > 0) {
                                    long windowStart = eventJson.getLong(decodeString(70, '\u73e6', 9).intern()) - InstalledAppTracker.CACHE_LIFETIME;
                                    long age = installTime - windowStart;
                                    eventJson.put(decodeString(56, '\0', 14).intern(), age);
                                } else {
                                    long scanTime = System.currentTimeMillis();
                                    long birthTime = eventJson.getLong(decodeString(70, '\u73e6', 9).intern()) - InstalledAppTracker.CACHE_LIFETIME;
                                    long hostAge = scanTime - birthTime;
                                    eventJson.put(decodeString(79, '\uacc4', 15).intern(), hostAge);
                                }
                                LocalEventManager.post(context, StringTable.INSTALLED_APP_EVENT, eventJson);
                            } catch (JSONException e) {
                                LogUtils.LogError(decodeString(0, '\u3b20', 21).intern(), decodeString(94, '\0', 49).intern() + e.getLocalizedMessage());
                            }
                        }
                    }
                    // Works on the snapshot fetched before the loop, so it also checks records
                    // that were just posted and removed.
                    removeExpiredEntries(activeEntries);
                }
            };
            // A plain new thread per scan; only the throttle above limits how many can start.
            new Thread(scanTask).start();
        }
    }

    public final boolean isInstalled(String packageName) {
        ApplicationInfo ai = getApplicationInfo(packageName);
        if (ai != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unknown package returns null silently, while other failures are logged first.
     */
    private ApplicationInfo getApplicationInfo(String packageName) {
        ApplicationInfo info;
        try {
            PackageManager packageManager = context.getPackageManager();
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        } catch (Exception e) {
            LogUtils.LogError(decodeString(0, '\u3b20', 21).intern(), decodeString(21, '\0', 34).intern() + e.getLocalizedMessage());
            return null;
        }
        return info;
    }

    /**
     * Returns 0 on any failure, which the scan treats as an unknown install time;
     * getLastUpdateTime follows the same rule.
     */
    public final long getFirstInstallTime(String packageName) {
        long result = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            result = pi.firstInstallTime;
        } catch (Throwable ignored) {
        }
        return result;
    }

    public final long getLastUpdateTime(String packageName) {
        long result = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            result = pi.lastUpdateTime;
        } catch (Throwable ignored) {
        }
        return result;
    }

    public final void storeAppData(String packageName, JSONObject data) {
        // Writing under the same key replaces any earlier record for that package.
        this.store.putNonEncryptedKey(decodeString(212, '\0', 19).intern() + packageName, data.toString());
    }

    // Removes stored entries whose expiry time has passed
    private void removeExpiredEntries(Map<String, String> activeEntries) {
        for (String key : activeEntries.keySet()) {
            String data = activeEntries.get(key);
            try {
                JSONObject eventJson = new JSONObject(data);
                // optLong returns 0 when the field is missing, so such records always count as
                // expired and are removed.
                if (System.currentTimeMillis() > eventJson.optLong(decodeString(70, '\u73e6', 9).intern())) {
                    this.store.removeNonEncryptedKey(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(0, '\u3b20', 21).intern(), decodeString(143, '\uda52', 50).intern() + e.getLocalizedMessage());
            }
        }
    }

    public final int getOwnUid() {
        // Looks up one fixed package and returns its uid, or -1 when it is not found.
        ApplicationInfo ai = this.getApplicationInfo(decodeString(193, '\u1710', 19).intern());
        if (ai != null) {
            return ai.uid;
        }
        return -1;
    }

    // Decodes an obfuscated string from the character table
    private static String decodeString(int index, char seed, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Same scheme as the other decoder: the table char is XORed with i times decodeKey and
            // with seed, and index+length must stay within decodeTable.
            result[i] = (char) (decodeTable[index + i] ^ ((long) (i) * decodeKey) ^ seed);
        }
        return new String(result);
    }

    private static long decodeKey = 312814062054792140L;
    private static char[] decodeTable = {};

}
