package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.facebookan.CharBlockCipher;
import com.dralatec.traceback.integrations.facebookan.CharPermuter;
import com.dralatec.traceback.integrations.mopub.IntMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTracker {

    private static long xorKey = 6500256260214323375L;
    private static ActivityTracker instance;

    private Context appContext;
    boolean changingConfig = false;

    private List<BackgroundListener> listeners;

    /**
     * Static method which should be call to get an Activity tracker
     *
     * @param app
     * @param activity
     * @return The instance of the ActivityTracker!
     */
    public static ActivityTracker getInstance(Application app, Activity activity) {
        if (instance != null) {
            return instance;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            instance = new ActivityTracker.CallbackTracker(app, activity);
        } else {
            instance = new ActivityTracker.LegacyActivityTracker(app, activity);
            LogUtils.LogDebug(decode("").intern(), decode("").intern());
        }
        return instance;
    }

    public abstract Activity getCurrentActivity();

    public abstract boolean isInForeground();

    /**
     * Method to make sure OS callbacks are unregistered
     */
    public abstract void unregister();

    /**
     * Base Constructor
     *
     * @param app
     * @param activity
     */
    ActivityTracker(Application app, Activity activity) {
        if (app != null) {
            this.appContext = app.getApplicationContext();
        } else if (activity != null) {
            this.appContext = activity.getApplicationContext();
        }
        this.listeners = new ArrayList<BackgroundListener>();
    }

    /**
     * Method to append 'listeners' which are implement BackgroundListener
     *
     * @param listener A BackgroundListener to be notified when app goes into background
     */
    public final void addListener(BackgroundListener listener) {
        listeners.add(listener);
    }

    /**
     * Method to get a copy of 'listeners' which are implement BackgroundListener
     */
    protected final List<BackgroundListener> getListeners() {
        return new ArrayList<BackgroundListener>(this.listeners);
    }

    /**
     * Method to get the application context
     */
    protected final Context getContext() {
        return this.appContext;
    }

    private static String decode(String s) {
        char[] chars = s == null ? null : s.toCharArray();
        char[] result = CharPermuter.permuteChars(xorKey, chars);
        // the first four chars are the key for the rest and are dropped from the result
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ (i - 4) * xorKey);
        }
        return new String(result, 4, result.length - 4);
    }

    /**
     * Tracker for API levels below 14, which offer no activity lifecycle callbacks
     */
    static final class LegacyActivityTracker extends ActivityTracker {

        private static char gridWidth = '\u0003';
        private static char[] alphabet = "".toCharArray();

        LegacyActivityTracker(Application app, Activity activity) {
            super(app, activity);
        }

        @Override
        public final Activity getCurrentActivity() {
            return null;
        }

        @Override
        public final boolean isInForeground() {
            List<ActivityManager.RunningAppProcessInfo> procInfo = ((ActivityManager) this.getContext()
                    .getSystemService(decode("", 8, (byte) 'a').intern()))
                    .getRunningAppProcesses();
            if (procInfo == null) {
                return false;
            }
            String packageName = this.getContext().getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfo.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        private static String decode(String encoded, int length, byte shift) {
            char[] ciphertext = encoded == null ? null : encoded.toCharArray();
            char[] a = alphabet;
            char p = gridWidth;
            char[] charArray = new char[length];
            // an odd trailing char is only shifted
            if (length % 2 != 0) {
                --length;
                charArray[length] = (char) (ciphertext[length] - shift);
            }

            if (length > 1) {
                for (int in1 = 0; in1 < length; in1 += 2) {
                    char i0 = ciphertext[in1];
                    char i1 = ciphertext[in1 + 1];
                    if (i0 == i1) {
                        charArray[in1] = (char) (i0 - shift);
                        charArray[in1 + 1] = (char) (i1 - shift);
                    } else {
                        int p0 = IntMath.divide(i0, p);
                        int c0 = IntMath.remainder(i0, p);
                        int p1 = IntMath.divide(i1, p);
                        int c1 = IntMath.remainder(i1, p);
                        if (c0 == c1) {
                            int i2 = IntMath.wrapDecrement(p0, p);
                            int i3 = IntMath.wrapDecrement(p1, p);
                            int out0 = IntMath.multiplyAdd(i2, c0, p);
                            int out1 = IntMath.multiplyAdd(i3, c1, p);
                            charArray[in1] = a[out0];
                            charArray[in1 + 1] = a[out1];
                        } else if (p0 == p1) {
                            int i2 = IntMath.wrapDecrement(c0, p);
                            int i3 = IntMath.wrapDecrement(c1, p);
                            int out0 = IntMath.multiplyAdd(p0, i2, p);
                            int out1 = IntMath.multiplyAdd(p1, i3, p);
                            charArray[in1] = a[out0];
                            charArray[in1 + 1] = a[out1];
                        } else {
                            int out0 = IntMath.multiplyAdd(p0, c1, p);
                            int out1 = IntMath.multiplyAdd(p1, c0, p);
                            charArray[in1] = a[out0];
                            charArray[in1 + 1] = a[out1];
                        }
                    }
                }
            }
            return new String(charArray);
        }

        @Override
        public final void unregister() {
            // no OS callbacks were registered
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private static int[] decodeKey = new int[0];
        private WeakReference<Activity> activityRef;
        private WeakReference<Application> applicationRef;
        private Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();

        CallbackTracker(Application app, Activity activity) {
            super(app, activity);
            app = app != null ? app : activity.getApplication();
            this.applicationRef = new WeakReference<Application>(app);
            if (activity != null) {
                this.activityRef = new WeakReference<Activity>(activity);
                ActivityRegistry.register(activity);
                synchronized (this) {
                    this.startedActivities.put(activity, Boolean.TRUE);
                }
            }

            app.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getCurrentActivity() {
            Activity activity = null;

            if (this.activityRef != null) {
                activity = activityRef.get();
            }

            return activity;
        }

        @Override
        public final synchronized boolean isInForeground() {
            return this.startedActivities.size() > 0;
        }

        @Override
        public final void unregister() {
            Application app;
            if (this.applicationRef != null && (app = this.applicationRef.get()) != null) {
                app.unregisterActivityLifecycleCallbacks(this);
            }
        }

        private static String decode(int[] encoded, int length) {
            char[] charArray = new char[4];
            char[] output = new char[encoded.length << 1];
            int[] key = decodeKey.clone();

            for (int i0 = 0; i0 < encoded.length; i0 += 2) {
                charArray[0] = (char) (encoded[i0] >> 16);
                charArray[1] = (char) encoded[i0];
                charArray[2] = (char) (encoded[i0 + 1] >> 16);
                charArray[3] = (char) encoded[i0 + 1];
                CharBlockCipher.cipherChars(charArray, key, false);
                output[i0 << 1] = charArray[0];
                output[(i0 << 1) + 1] = charArray[1];
                output[(i0 << 1) + 2] = charArray[2];
                output[(i0 << 1) + 3] = charArray[3];
            }
            return new String(output, 0, length);
        }

        private void sendLifecycleIntent(Activity activity, String action, Bundle savedInstanceState) {
            LogUtils.LogDebug(decode(new int[0], 17).intern(), decode(new int[0], 23).intern() + action + decode(new int[0], 5).intern() + activity);

            try {
                Intent intent = (new Intent(action)).putExtra(StringTable.extraActivityInfo, (new JSONObject()).put(StringTable.keyClassName, activity.getClass().getName()).toString()).putExtra(StringTable.extraObjectPrefix + 0, TraceUtils.storeObject(activity, action));
                if (savedInstanceState != null) {
                    intent.putExtra(StringTable.extraObjectPrefix + 1, TraceUtils.storeObject(savedInstanceState, action));
                }

                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
            } catch (JSONException e) {
                LogUtils.LogError(decode(new int[0], 17).intern(), decode(new int[0], 21).intern() + e.getLocalizedMessage());
            }

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
            ActivityRegistry.register(activity);
            this.sendLifecycleIntent(activity, StringTable.resumed, null);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            this.sendLifecycleIntent(activity, StringTable.paused, null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (ActivityTracker.class) {
                if (this.activityRef == null) {
                    this.activityRef = new WeakReference<Activity>(activity);
                    ActivityRegistry.register(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            this.sendLifecycleIntent(activity, StringTable.created, savedInstanceState);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (this.activityRef == null) {
                this.activityRef = new WeakReference<Activity>(activity);
                ActivityRegistry.register(activity);
            }

            synchronized (this) {
                this.startedActivities.put(activity, Boolean.TRUE);
            }

            this.sendLifecycleIntent(activity, StringTable.started, null);
            if (!activity.getLocalClassName().equals(decode(new int[0], 43).intern())) {
                synchronized (this) {
                    if (this.startedActivities.size() == 1 && !this.changingConfig) {
                        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent(StringTable.foreground));
                        for (BackgroundListener listener : this.getListeners()) {
                            // listeners are only notified when going to the background
                        }
                        LogUtils.LogDebug(decode(new int[0], 17).intern(), decode(new int[0], 17).intern());
                    } else {
                        LogUtils.LogDebug(decode(new int[0], 17).intern(), decode(new int[0], 16).intern());
                    }
                }
            }

        }

        @Override
        public final void onActivityStopped(Activity activity) {
            this.sendLifecycleIntent(activity, StringTable.stopped, null);
            this.changingConfig = activity.isChangingConfigurations();
            int numStartedActivities = -1;
            synchronized (this) {
                if (this.startedActivities.remove(activity) != null && !activity.getLocalClassName().equals(decode(new int[0], 43).intern())) {
                    numStartedActivities = this.startedActivities.size();
                }
            }

            if (numStartedActivities >= 0) {
                if (numStartedActivities == 0 && !this.changingConfig) {
                    LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent(StringTable.background));
                    for (BackgroundListener listener : this.getListeners()) {
                        listener.onBackground();
                    }

                    LogUtils.LogDebug(decode(new int[0], 17).intern(), decode(new int[0], 17).intern());
                } else {
                    LogUtils.LogDebug(decode(new int[0], 17).intern(), decode(new int[0], 16).intern());
                }
            }

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            this.sendLifecycleIntent(activity, StringTable.saveInstance, outState);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            this.sendLifecycleIntent(activity, StringTable.destroyed, null);
        }
    }
}
