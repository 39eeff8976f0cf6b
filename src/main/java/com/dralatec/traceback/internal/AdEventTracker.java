/*
 * Tracks ad lifecycle events raised inside the SDK and forwards enriched versions of them to an
 * EventDispatcher. init() registers one receiver per event type. Each receiver only posts its work
 * to a single worker thread, so every handler, along with the shared display set, impression and
 * click counts and display timer it touches, runs one at a time there. Handlers add time since the
 * last non-inline display, resolve the advertiser id, count repeat impressions and clicks, and
 * record or flag the advertised app through InstalledAppTracker before dispatchEvent sends the
 * event on. Displays and closes are also relayed to the app's AdListener on the main thread.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process event tracking for ads as they're surfaced by the app.
 */
public final class AdEventTracker {

    // Multiplier used by decode()
    private static long decodeMultiplier = -1816407433012370580L;
    // Encoded character table read by decode()
    private static char[] encodedChars;

    /**
     * Start of the display timer for non-inline ads. onAdShown resets it to the display's
     * timestamp and the timer-reset event resets it to now. Elapsed time is an event timestamp
     * minus this, e.g. 12,500 - 10,000 = 2,500 ms.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Timestamp of the latest close. A close-time implicit display is skipped when it falls within
     * 2000 ms of this value. Starting at 0 lets a first close with a real clock timestamp pass the
     * check.
     */
    private long lastClosedTime = 0;

    /**
     * Ids added by onAdShown and removed on close; used to suppress repeat display reports of
     * non-inline ads.
     */
    private Set<String> displayedAds = new HashSet<>();
    /**
     * Impressions per ad id. onAdShown resets an entry to 0, each non-hidden impression adds one,
     * and a count above 1 is written into the impression event.
     */
    private Map<String, Integer> impressionCounts = new HashMap<>();
    /**
     * Clicks per ad id. The count is reset to 0 when a non-inline ad is shown, and once it exceeds
     * 1, putClickCount copies it into click events.
     */
    private Map<String, Integer> clickCounts = new HashMap<>();
    /**
     * Whether a tracked click was seen since the ad's last non-inline display. An untracked click
     * only increments clickCounts while this is absent or false.
     */
    private Map<String, Boolean> clickedAds = new HashMap<>();

    /**
     * Posts AdListener callbacks to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single background thread on which every event handler runs; it is started in the
     * constructor.
     */
    private HandlerThread workerThread = new HandlerThread(decode(0, '\0', 22).intern());
    private Handler workerHandler;

    // Traceback dependencies
    private InstalledAppTracker installedAppTracker;
    /**
     * Receiver of every processed event; set by init().
     */
    private EventDispatcher eventSink;

    // SDK consumer ad listener
    private AdListener adListener;

    static {
        // Fills the fixed 761-char table that decode() reads by offset. A missing charset becomes
        // an IllegalStateException at class load.
        char[] chars = new char[761];
        try {
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 761);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        encodedChars = chars;
    }

    public AdEventTracker() {
        // The thread must be started first: getLooper() returns null for an unstarted thread, and
        // otherwise waits until the looper exists.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    // Forwards a processed event to the EventDispatcher.
    // An empty ad id is removed, and the implicit display flag is always stripped.
    final void dispatchEvent(String event, JSONObject data) {
        // An absent ad id reads as "" through optString, so a missing or empty id is dropped
        // rather than sent blank. In both branches the implicit-display flag is stripped, and the
        // sink receives the same, mutated object.
        if (data.optString(StringTable.AD_ID, "").equals("")) {
            data.remove(StringTable.AD_ID);
            data.optBoolean(StringTable.IMPLICIT_DISPLAY, false);
            data.remove(StringTable.IMPLICIT_DISPLAY);
            eventSink.dispatchExpanded(event, data);
        }
        else {
            data.optBoolean(StringTable.IMPLICIT_DISPLAY, false);
            data.remove(StringTable.IMPLICIT_DISPLAY);
            eventSink.dispatchExpanded(event, data);
        }
    }

    /**
     * Must run before any event arrives, since storeAdData and dispatchEvent dereference
     * installedAppTracker and eventSink, which are set only here.
     */
    public final void init(Context context, InstalledAppTracker installedAppTracker, EventDispatcher eventDispatcher) {
        this.installedAppTracker = installedAppTracker;
        eventSink = eventDispatcher;

        // Subscribe to various event types that we wish to listen for.
        // When they are received, we'll process their ad data in context.

        TraceUtils.registerEventReceiver(context, StringTable.EVENT_TIMER_RESET, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Restarts the display timer at the current clock, not at the event's timestamp.
                startTime = System.currentTimeMillis();
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_AD_DISPLAYED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Display events go through the same duplicate check in onAdShown as implicit
                // displays do.
                onAdShown(eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_PASSTHROUGH, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                dispatchEvent(decode(38, '\uabc3', 19).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_DELAYED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Delayed events get elapsed time and an advertiser id now, but are dispatched 5
                // ms later.
                addElapsedTime(eventData);
                resolveAdvertiserId(eventData);

                if (eventData.has(StringTable.TIMESTAMP)) {
                    try {
                        // Moves the timestamp forward by the same 5 ms as the posting delay, e.g.
                        // 1,000 becomes 1,005.
                        eventData.put(StringTable.TIMESTAMP, eventData.optLong(StringTable.TIMESTAMP) + 5);
                    } catch (JSONException jsonEx) {
                        LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(85, '\0', 23).intern(), jsonEx);
                    }
                }

                // This code runs on the worker thread, so the no-argument Handler binds to the
                // worker looper, and DelayedReport dispatches on that same thread.
                new Handler().postDelayed(new DelayedReport(AdEventTracker.this, eventData), 5);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_NOTIFICATION, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Notification events are passed on without enrichment.
                dispatchEvent(decode(108, '\u229d', 11).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_TIMED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Timed events only gain elapsed time before dispatch.
                addElapsedTime(eventData);
                dispatchEvent(decode(119, '\u4343', 11).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_IMPRESSION, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // The copy is taken before any field is added, so an implicit display below
                // reports the ad's original data rather than the impression's enriched fields.
                JSONObject eventDataToSend = JsonSanitizer.copyJson(eventData);

                // A missing id is counted under the empty-string key.
                String adId = eventData.optString(StringTable.AD_ID, "");

                boolean hiddenDisplay = eventData.optBoolean(StringTable.HIDDEN_IMPRESSION);

                // Hidden impressions are not counted. Example: after onAdShown sets the count to
                // 0, the first impression makes it 1 and the second makes it 2, which is then
                // written into the event.
                if (!hiddenDisplay) {
                    Integer count = impressionCounts.get(adId);
                    count = count == null ? 0 : count;
                    count++;
                    impressionCounts.put(adId, count);
                }

                resolveAdvertiserId(eventData);

                storeAdData(eventData);

                boolean interruptive = false;

                try {
                    // getInt throws if the type is missing or not numeric. That skips both the
                    // elapsed time and the count field, but the event is still dispatched.
                    Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable.AD_TYPE));

                    // Non-inline means any type other than banner, native, native HTML or
                    // external.
                    interruptive = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;

                    // Elapsed time is added only if the event does not already carry one.
                    if (!eventData.has(StringTable.ELAPSED_TIME) && interruptive) {
                        eventData.put(StringTable.ELAPSED_TIME, eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                    }

                    // Unboxing cannot meet null here, because the count for adId was stored above
                    // whenever the impression is not hidden.
                    if (!hiddenDisplay && impressionCounts.get(adId) > 1) {
                        eventData.put(decode(191, '\0', 8).intern(), impressionCounts.get(adId));
                    }
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(199, '\uddfc', 49).intern());
                }

                // The implicit-display flag is read here, before dispatchEvent strips it.
                if (eventData.optBoolean(StringTable.IMPLICIT_DISPLAY)) {
                    // report a display for an interstitial whose display event was not seen
                    if (interruptive && !displayedAds.contains(adId)) {
                        // Passes the pre-enrichment copy. onAdShown mutates that copy, removing
                        // force-display and elapsed fields, without touching eventData.
                        onAdShown(eventDataToSend);
                    }
                }

                // Hidden and visible impressions go out under different event names. The hidden
                // name is the same one the timed ad-data handler uses.
                dispatchEvent(hiddenDisplay ? decode(180, '\0', 11).intern() : decode(248, '\uc4be', 10).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_EXPIRATION_CLEARED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Drops the expiration field (the same key storeAdData writes into cached ad data)
                // before forwarding.
                eventData.remove(decode(258, '\u5f6a', 9).intern());

                dispatchEvent(decode(267, '\0', 13).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_PROGRESS, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                boolean interruptive = false;

                try {
                    // A missing or non-numeric ad type throws here, so no elapsed time is added,
                    // but the event is still dispatched below.
                    Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable.AD_TYPE));

                    if (adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL) {

                        interruptive = true;
                    }

                    if (interruptive && !eventData.has(StringTable.ELAPSED_TIME)) {
                        eventData.put(StringTable.ELAPSED_TIME, eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                    }
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(280, '\u06bb', 51).intern());
                }

                dispatchEvent(decode(331, '\0', 12).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_MILESTONE, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                boolean interruptive = false;

                try {
                    // Same non-inline test as the other handlers, written as nested conditions.
                    Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable.AD_TYPE));

                    if (adType != Advertising.AdType.BANNER && adType != Advertising.AdType.NATIVE) {
                        if (adType != Advertising.AdType.NATIVE_HTML && adType != Advertising.AdType.EXTERNAL) {
                            interruptive = true;
                        }
                    }

                    if (!eventData.has(StringTable.ELAPSED_TIME) && interruptive) {
                        eventData.put(StringTable.ELAPSED_TIME, eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                    }
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(343, '\u69ef', 50).intern());
                }

                dispatchEvent(decode(393, '\0', 11).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_COMPLETION, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable.AD_TYPE));

                    // Inline types have no timed display, so they get no elapsed time.
                    boolean instantaneous = adType == Advertising.AdType.BANNER
                            || adType == Advertising.AdType.NATIVE
                            || adType == Advertising.AdType.NATIVE_HTML
                            || adType == Advertising.AdType.EXTERNAL;

                    if (!eventData.has(StringTable.ELAPSED_TIME) && !instantaneous) {
                        eventData.put(StringTable.ELAPSED_TIME, eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                    }
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(404, '\u7c6c', 48).intern());
                }

                dispatchEvent(decode(452, '\u49c1', 9).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_AD_DATA_TIMED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Ad data is stored or flagged before elapsed time is added, so the cached copy
                // carries no elapsed time unless the event already had one.
                storeAdData(eventData);

                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable.AD_TYPE));

                    boolean instantaneous = adType == Advertising.AdType.BANNER
                            || adType == Advertising.AdType.NATIVE
                            || adType == Advertising.AdType.NATIVE_HTML
                            || adType == Advertising.AdType.EXTERNAL;

                    if (!eventData.has(StringTable.ELAPSED_TIME) && !instantaneous) {
                        eventData.put(StringTable.ELAPSED_TIME, eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                    }
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(130, '\uc746', 50).intern());
                }

                // Dispatched under the same event name as a hidden impression.
                dispatchEvent(decode(180, '\0', 11).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_AD_CLOSED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                String adId = eventData.optString(StringTable.AD_ID, "");

                // an ad that was never reported as displayed is reported now, unless a close came within the last 2 seconds
                if (eventData.optBoolean(StringTable.IMPLICIT_DISPLAY) && !displayedAds.contains(adId)) {
                    // Example: a last close at 3,500 and this event at 5,000 gives 1,500, which is
                    // not above 2000, so no implicit display is reported.
                    if (eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - lastClosedTime > 2000) {
                        onAdShown(JsonSanitizer.copyJson(eventData));
                    }
                }

                // Elapsed time is measured from the display timer. For a non-inline ad, onAdShown
                // above may have just restarted that timer at this event's timestamp, giving 0.
                addElapsedTime(eventData);

                resolveAdvertiserId(eventData);

                // The listener is notified of a close only when one is set.
                if (adListener != null) {
                    notifyListener(false, eventData.optString(StringTable.AD_SOURCE), Advertising.AdType.fromInt(eventData.optInt(StringTable.AD_TYPE)));
                }

                dispatchEvent(decode(617, '\u055a', 9).intern(), eventData);

                // The id is removed after dispatch, so a later display of the same id is reported
                // again.
                displayedAds.remove(adId);

                // Records when this close happened, falling back to now, for the 2000 ms check on
                // the next close.
                lastClosedTime = eventData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis());
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_AD_CLICKED, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                String adId = eventData.optString(StringTable.AD_ID, "");

                // Marks the ad as clicked, so later untracked clicks for it are not counted again.
                clickedAds.put(adId, true);

                // Example: the first click takes the count from 0 or absent to 1, and no count
                // field is added. The second click makes it 2, and putClickCount writes 2.
                clickCounts.put(adId, (clickCounts.get(adId) != null ? clickCounts.get(adId) : 0) + 1);

                if ((clickCounts.get(adId) != null ? clickCounts.get(adId) : 0) > 1) {
                    putClickCount(eventData);
                }

                addElapsedTime(eventData);
                dispatchEvent(decode(626, '\0', 13).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_REPEAT_CLICK, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                // Repeat clicks do not increment the count; they only carry the current count once
                // it exceeds 1.
                if ((clickCounts.get(eventData.optString(StringTable.AD_ID, "")) != null ? clickCounts.get(eventData.optString(StringTable.AD_ID, "")) : 0) > 1) {
                    putClickCount(eventData);
                }

                addElapsedTime(eventData);
                dispatchEvent(decode(639, '\0', 13).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_UNTRACKED_CLICK, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                String adId = eventData.optString(StringTable.AD_ID, "");

                // only counted when no click was recorded for this ad yet
                if (clickedAds.get(adId) == null || !clickedAds.get(adId)) {
                    clickCounts.put(adId, (clickCounts.get(adId) != null ? clickCounts.get(adId) : 0) + 1 );
                }

                // Example: with no tracked click, two untracked clicks give counts of 1 then 2, so
                // only the second event carries the count.
                if ((clickCounts.get(adId) != null ? clickCounts.get(adId) : 0) > 1) {
                    putClickCount(eventData);
                }

                addElapsedTime(eventData);
                resolveAdvertiserId(eventData);
                dispatchEvent(decode(652, '\u0fdf', 15).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_STATUS, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                dispatchEvent(decode(667, '\0', 13).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_AD_METADATA, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                storeAdData(eventData);
                // Metadata is stored or flagged through storeAdData, like impressions, before
                // dispatch.
                dispatchEvent(decode(680, '\0', 11).intern(), eventData);
            }
        });
        TraceUtils.registerEventReceiver(context, StringTable.EVENT_INFO, new BaseEventListener() {
            @Override
            public final void handleEvent(JSONObject eventData) {
                dispatchEvent(decode(691, '\0', 10).intern(), eventData);
            }
        });
    }

    /**
     * The listener may be replaced or cleared at any time; callers check for null before
     * notifying.
     */
    public final void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    // The app's ad listener is told on the main thread, as it may update the app's views.
    private void notifyListener(final boolean displayed, final String source, final Advertising.AdType type) {
        // Held in a final local so the posted runnable uses the listener present at posting time,
        // even if setAdListener changes it before the main thread runs.
        final AdListener listener = adListener;
        mainHandler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (displayed) {
                    listener.adDisplayed(source, type);
                } else {
                    listener.adClosed(source, type);
                }
            }
        });
    }

    /**
     * Records a display and resets the ad's counters. Unless the data is marked silent, it also
     * notifies the listener and dispatches a display event; a repeat non-inline display without
     * force-display is dropped.
     */
    private void onAdShown(JSONObject adData) {
        final String adId = adData.optString(StringTable.AD_ID, "");
        // Force display lets a repeat display of a non-inline ad through the duplicate check.
        final boolean forceDisplay = adData.optBoolean(StringTable.FORCE_DISPLAY);

        // clear temporary aspects of the events we're sending
        adData.remove(StringTable.FORCE_DISPLAY);
        adData.remove(StringTable.ELAPSED_TIME);

        int adTypeBitwise = adData.optInt(StringTable.AD_TYPE);
        Advertising.AdType adType = Advertising.AdType.fromInt(adTypeBitwise);
        String trackedAdId = adId;
        // External ads are tracked under the id plus a fixed suffix, which is also written back
        // into the event. A failed put is ignored, and the suffixed id is still used for tracking.
        if (adType == Advertising.AdType.EXTERNAL) {
            trackedAdId += decode(22, '\0', 4).intern();
            try {
                adData.put(StringTable.AD_ID, trackedAdId);
            }
            catch (JSONException jsonEx) { }
        }

        boolean instantaneous = adType == Advertising.AdType.BANNER
                || adType == Advertising.AdType.NATIVE
                || adType == Advertising.AdType.NATIVE_HTML
                || adType == Advertising.AdType.EXTERNAL;

        // Inline types are reported on every display; only non-inline ones are deduplicated
        // through displayedAds.
        if (!forceDisplay && displayedAds.contains(trackedAdId) && !instantaneous) {
            // a repeat display of an interstitial without any closure is not reported again
            return;
        }

        // Each accepted display restarts the impression count, so the next impression counts as 1.
        impressionCounts.put(trackedAdId, 0);

        if (!instantaneous) {
            // restart timer and reset click counts
            startTime = adData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis());

            // Clicks are counted per display of a non-inline ad.
            clickCounts.put(trackedAdId, 0);
            clickedAds.put(trackedAdId, false);
        }

        displayedAds.add(trackedAdId);

        // Silent displays still update the counters and displayedAds, but are neither dispatched
        // nor sent to the listener.
        if (!adData.has(StringTable.SILENT)) {
            if (adListener != null) {
                notifyListener(true, adData.optString(StringTable.AD_SOURCE), Advertising.AdType.fromInt(adTypeBitwise));
            }

            // Resolved only for reported displays, and after the id may have been suffixed.
            resolveAdvertiserId(adData);

            dispatchEvent(decode(26, '\ude90', 12).intern(), adData);
        }
    }

    /**
     * Derives the advertised package from the target URL when needed. It then either flags the
     * event when that app is installed, or stores an expiring copy with InstalledAppTracker, keyed
     * by package name or advertiser id.
     */
    private void storeAdData(JSONObject adData) {

        if (adData.has(StringTable.TARGET_URL) && !adData.has(StringTable.TARGET_PACKAGE)) {
            try {
                adData.put(StringTable.TARGET_PACKAGE, TraceUtils.extractPackageName(adData.optString(StringTable.TARGET_URL)));
            } catch (JSONException jsonEx) {
                LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(461, '\u8a68', 35).intern() + jsonEx.getLocalizedMessage());
            }
        }

        // optString returns "" when the key is absent, so TextUtils.isEmpty covers both missing
        // and blank values.
        String advertiserId = adData.optString(StringTable.TARGET_PACKAGE);

        // Falls back to the advertiser id only when its type marks it as a package name.
        if (TextUtils.isEmpty(advertiserId)
                && adData.optInt(StringTable.ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
            advertiserId = adData.optString(StringTable.ADVERTISER_ID);
        }

        if (!TextUtils.isEmpty(advertiserId)) {
            if (installedAppTracker.isInstalled(advertiserId)) {
                // flag that the advertised app is already installed
                try {
                    adData.put(decode(496, '\u3683', 9).intern(), true);
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(505, '\u1bc7', 38).intern() + jsonEx.getLocalizedMessage());
                }
            }
            else {
                // a copy of the ad data is stored with an expiration time
                JSONObject data = JsonSanitizer.cloneJson(adData, true);
                // Expiry is the timestamp (or now) plus CACHE_LIFETIME, e.g. a timestamp of 1,000
                // expires at 1,000 + CACHE_LIFETIME. The copy receives both the expiry and that
                // base time.
                Long expires = data.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) + InstalledAppTracker.CACHE_LIFETIME;
                try {
                    data.put(decode(258, '\u5f6a', 9).intern(), expires);
                    data.put(decode(576, '\uc4fa', 3).intern(), data.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()));
                }
                catch (JSONException jsonEx) {
                    LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(579, '\0', 38).intern() + jsonEx.getLocalizedMessage());
                }
                // The copy is stored even if adding the time fields failed.
                installedAppTracker.storeAppData(advertiserId, data);
            }
        }
    }

    /**
     * Fills in the advertiser id and its type from the ad's links, if not set yet:
     * a package name, else an Amazon id, else a domain.
     * @param adData
     */
    private static void resolveAdvertiserId(final JSONObject adData) {
        // An advertiser id already present is kept, and nothing is derived.
        if (!adData.has(StringTable.ADVERTISER_ID)) {
            String adLink = adData.optString(StringTable.PRIMARY_URL);
            if (TextUtils.isEmpty(adLink)) {
                // The fallback URL is used only when the primary one is absent or empty.
                adLink = adData.optString(StringTable.FALLBACK_URL);
            }
            try {
                String packageName = TraceUtils.extractPackageName(adLink);

                if (!TextUtils.isEmpty(packageName)) {
                    adData.put(StringTable.ADVERTISER_ID, packageName);
                    adData.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                }
                else {
                    String amazonId = TraceUtils.getAmazonId(adLink);

                    if (!TextUtils.isEmpty(amazonId)) {
                        adData.put(StringTable.ADVERTISER_ID, amazonId);
                        adData.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    }
                    else {
                        // If no step yields a value, the event is left without an advertiser id or
                        // type.
                        String domain = TraceUtils.getDomain(adLink);

                        if (!TextUtils.isEmpty(domain)) {
                            adData.put(StringTable.ADVERTISER_ID, domain);
                            adData.put(StringTable.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            }
            catch (JSONException jsonEx) {
                LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(543, '\0', 33).intern(), jsonEx);
            }
        }
    }

    /**
     * Adds the ad's click count to the event data.
     * @param adData JSONObject
     */
    private void putClickCount(JSONObject adData) {
        // Writes the current count for the event's ad id, or 0 if none is recorded.
        String adId = adData.optString(StringTable.AD_ID, "");
        try {
            adData.put(decode(701, '\u3ba4', 7).intern(), clickCounts.get(adId) != null ? clickCounts.get(adId) : 0);
        }
        catch (JSONException jsonEx) {
            LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(708, '\0', 30).intern() + jsonEx.getLocalizedMessage());
        }
    }

    // Stamps the time since the display timer started, for non-inline ad types only
    private void addElapsedTime(JSONObject adData) {
        // An elapsed time already in the event is never overwritten.
        if (!adData.has(StringTable.ELAPSED_TIME)) {
            Advertising.AdType adType;
            try {
                // A missing or non-numeric ad type makes getInt throw; this is logged and leaves
                // the event unchanged.
                adType = Advertising.AdType.fromInt(adData.getInt(StringTable.AD_TYPE));

                boolean instantaneous = adType == Advertising.AdType.BANNER
                        || adType == Advertising.AdType.NATIVE
                        || adType == Advertising.AdType.NATIVE_HTML
                        || adType == Advertising.AdType.EXTERNAL;

                if (!instantaneous) {
                    adData.put(StringTable.ELAPSED_TIME, adData.optLong(StringTable.TIMESTAMP, System.currentTimeMillis()) - startTime);
                }
            }
            catch (JSONException jsonEx) {
                LogUtils.LogError(decode(57, '\ub61b', 28).intern(), decode(738, '\u895b', 13).intern() + StringTable.ELAPSED_TIME + decode(751, '\0', 10).intern() + jsonEx.getLocalizedMessage());
            }
        }
    }

    // Decodes a string from the encoded character table
    private static String decode(int offset, char key, int length) {
        // Each output char is the table entry at offset + index, XORed with index *
        // decodeMultiplier and with key, then cut to 16 bits. offset + length must stay within the
        // 761-entry table.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeMultiplier ^ key);
        }
        return new String(chars);
    }

    /**
     * Moves every received event onto the worker thread, so handlers run one at a time, in the
     * order they were posted.
     */
    abstract class BaseEventListener extends LocalEvent {

        @Override
        public void onEvent(JSONObject eventData, Object... optionalParams) {
            workerHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    handleEvent(eventData);
                }
            });
        }

        /**
         * Receives the event's JSON on the worker thread; implementations mutate it before
         * dispatching.
         */
        abstract void handleEvent(JSONObject eventData);
    }
}
