/*
 * Fetches the install attribution from the Adjust SDK on the main thread and passes it to the
 * TracebackCore callback as a map of field names to values, together with the Adjust ad id.
 * configure builds a retry task and also posts a first attempt to the main looper. While
 * attribution is still null and retryEnabled holds, an attempt reposts the retry task 5000 ms
 * later. Once attribution arrives, mainHandler and retryTask are set to null, which ends polling.
 * A Throwable thrown in an attempt is swallowed before any repost, so it also ends the chain.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionFetcher implements AttributionSource {

    /**
     * Main-looper handler used only for reposting the retry task; it becomes null after
     * attribution is delivered.
     */
    Handler mainHandler;
    /**
     * Retry attempt built in configure; it is cleared together with mainHandler once attribution
     * is found.
     */
    Runnable retryTask;
    /**
     * Read under the class lock before each repost; while it is false, a null attribution
     * schedules nothing more.
     */
    boolean retryEnabled = true;

    public AdjustAttributionFetcher() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void configure(final Context context, final TracebackCore callback) {
        // Polls Adjust for the attribution, retrying every 5 seconds until it is available
        retryTask = new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
                    if (attribution != null) {
                        if (attribution != null) {
                            // The event name comes from decodeString, and the reflected
                            // attribution map and ad id go with it.
                            callback.sendEventIfChanged(decodeString('\u609e', 46, 2).intern(),
                                    attributionToMap(attribution), getAdId());
                        }
                        mainHandler = null;
                        retryTask = null;
                    } else {
                        synchronized (AdjustAttributionFetcher.class) {
                            if (retryEnabled) {
                                // Reposts this same task through the outer field, so each null
                                // result schedules exactly one further try.
                                mainHandler.postDelayed(AdjustAttributionFetcher.this.retryTask, 5000L);
                            }
                        }
                    }
                } catch (Throwable ex) {
                }
            }
        };

        // The first attempt uses its own fresh Handler rather than mainHandler and repeats the
        // retry logic, so a null result hands off to retryTask.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
                    if (attribution != null) {
                        if (attribution != null) {
                            callback.sendEventIfChanged(decodeString('\u609e', 46, 2).intern(),
                                    attributionToMap(attribution), getAdId());
                        }
                        mainHandler = null;
                        retryTask = null;
                    } else {
                        synchronized (AdjustAttributionFetcher.class) {
                            if (retryEnabled) {
                                // retryTask here is the outer field, which holds the task built
                                // above.
                                mainHandler.postDelayed(retryTask, 5000L);
                            }
                        }
                    }
                } catch (Throwable ex) {
                }
            }
        });
    }

    /**
     * Returns the ad id reported by Adjust, or null after logging if that call throws.
     */
    static String getAdId() {
        try {
            return Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString('\0', 0, 22).intern(), decodeString('\0', 22, 24).intern(), e);
        }
        return null;
    }

    /**
     * Reads every declared field of info by reflection and stores each non-null one under its
     * field name; a field that is not a String, or that cannot be accessed, throws and is skipped
     * by the catch. For example, a String field network holding "x" plus a null field campaign
     * yields {network=x}.
     */
    static Map<String, String> attributionToMap(Object info) {
        Map<String, String> attributes = new HashMap<String, String>();
        Class c = info.getClass();
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.get(info) != null) {
                    attributes.put(field.getName(), (String) field.get(info));
                }
            } catch (Exception ignored) {
            }
        }
        return attributes;
    }

    // Decodes an obfuscated string from the character table
    static String decodeString(char seed, int index, int length) {
        // Each output char is the table char at index+i XORed with i times decodeKey and with
        // seed, narrowed to 16 bits; index+length must stay within decodeTable.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (decodeTable[index + i] ^ (i * decodeKey) ^ seed);
        }
        return new String(result);
    }

    private static long decodeKey = 3681252793528384875L;
    private static char[] decodeTable = {};

}
