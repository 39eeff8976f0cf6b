/*
 * Tracks one MoPub ad from display through click and video completion to close, and sends an
 * enriched event for each step through sendEvent. Subclasses supply prepareAd, getAdType and
 * isAdActive. trackDisplay resets the per-ad state, then sends the displayed event when prepareAd
 * calls back. Ad context is filled either by resolveAdResponse, through MopubImpressionListener,
 * or by handleVideoConfig, and trackClosed clears most of it. Within one trackDisplay cycle, the
 * displayed and extraImpressionSent flags send the extra impression once, whether the advertiser
 * data arrives before or after the display.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.MraidController;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("JavaReflectionMemberAccess")
abstract class MopubAdHandler extends MopubEventBuilder {
    /**
     * XORed with each character index in decodeString; it is a long, so the product is truncated
     * by the char cast.
     */
    private static long stringKey = -6973150369446669311L;
    /**
     * Filled once by the static initializer; decodeString reads slices of it by offset and length,
     * and every slice must end within its 643 entries.
     */
    private static char[] stringTable;
    /**
     * Subtracted from every character in decodeScript after the per-call shift is added.
     */
    private static int scriptShift = 119;

    /**
     * Advertiser fields that are merged into the displayed, click, video-completed and closed
     * events. It is set by trackImpression, handleVideoConfig or MopubImpressionListener.
     */
    JSONObject trackingData;

    String adUnitId;
    String clickThroughUrl;
    /**
     * Passed to enrichEvent for every event this class sends; it is reset to null by trackDisplay.
     */
    JSONObject eventData;
    /**
     * Its entries are copied into the displayed event object before that event is sent.
     */
    JSONObject impressionTrackerData;
    /**
     * Read only by loadClickUrl; while it is null, no URL is loaded.
     */
    JSONObject impressionData;
    /**
     * Snapshot of the displayed object, used as the base for click and video-completed events and
     * cleared on close.
     */
    JSONObject adData;

    private boolean displayed;
    private boolean extraImpressionSent;

    /**
     * Kept together with context so trackClosed can unregister through the same
     * LocalBroadcastManager instance it was registered with.
     */
    private BroadcastReceiver clickReceiver;
    private Context context;

    static {
        // Any failure is rethrown unchecked through rethrow, so class initialization fails instead
        // of leaving stringTable null.
        try {
            char[] table = new char[643];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(table, 0, 643);
            stringTable = table;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    MopubAdHandler(DralatecConnector connector) {
        super(connector);
    }

    /**
     * trackDisplay sends the displayed event only when successCallback runs, so an implementation
     * that never calls it suppresses that event.
     */
    abstract void prepareAd(Activity activity, Runnable successCallback);

    abstract Advertising.AdType getAdType();

    /**
     * While this returns true, trackClosed sends nothing and keeps all state.
     */
    abstract boolean isAdActive(Activity activity);

    final void trackDisplay(final JSONObject object, final Activity activity) {
        // Cleared before prepareAd so flags left over from a previous ad cannot block this ad's
        // extra impression.
        trackingData = null;
        displayed = extraImpressionSent = false;
        impressionData = eventData = null;
        prepareAd(activity, new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (trackingData != null) {
                    getAgent().copyJSONEntries(trackingData, object, true);
                }

                // saving ad data to include in click / video completed events
                adData = getAgent().copyJSONObject(object, true);
                getAgent().copyJSONEntries(object, impressionTrackerData);
                sendEvent(EVENT_AD_DISPLAYED, enrichEvent(object, getAdType(), adUnitId, eventData));
                // Set only after the displayed event is sent, so a trackImpression call that
                // arrives later sends the extra impression itself.
                displayed = true;

                // if tracking data arrived before the display, the extra impression is sent here
                if (trackingData != null && !extraImpressionSent) {
                    extraImpressionSent = true;
                    sendEvent(EVENT_IMP_EXTRA, enrichEvent(getAgent().copyJSONObject(trackingData), getAdType(), adUnitId, eventData));
                }
            }
        });
    }

    /**
     * trackImpression consumes objects that carry advertiser fields. Only other objects can lead
     * to loading the URL stored in impressionData under the same key that handleVideoConfig writes
     * into eventData.
     */
    final void loadClickUrl(JSONObject object, final WebView view) {
        if (trackImpression(object)) {
            return;
        }
        if (impressionData == null) {
            return;
        }

        final String url = impressionData.optString(decodeString('\uacfa', 0, 9).intern());
        if (!TextUtils.isEmpty(url)) {
            // The load is posted to the main thread because WebView methods must run on the UI
            // thread; url is final so the runnable can capture it.
            postOnMainThread(new SafeRunnable() {

                @Override
                public final void safeRun() {
                    view.loadUrl(decodeScript("", true, 38, 218, 26).intern() + url
                            + decodeScript("", false, 3, 165, 1).intern());
                }
            });
        }
    }

    /**
     * Returns false with no side effects unless the object has at least one of the five advertiser
     * keys. In that case a copy replaces trackingData, and true tells loadClickUrl to stop.
     */
    final boolean trackImpression(JSONObject object) {
        if (!object.has(EVENT_KEY_SOURCE_URL) &&
                !object.has(EVENT_KEY_FINAL_URL) &&
                !object.has(EVENT_KEY_DESTINATION_URL) &&
                !object.has(EVENT_KEY_ADVERTISER_ID) &&
                !object.has(EVENT_KEY_EMPTY)) {
            return false;
        }

        // object contains at least one advertiser field
        this.trackingData = getAgent().copyJSONObject(object, true);

        // If the display happened first, the extra impression goes out here. If this call came
        // first, trackDisplay's callback sends it instead, and the flag stops a second send either
        // way.
        if (!extraImpressionSent && displayed) {
            extraImpressionSent = true;
            sendEvent(EVENT_IMP_EXTRA, enrichEvent(object, getAdType(), adUnitId, eventData));
        }
        return true;
    }

    final void registerClickReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString('\u6819', 9, 35).intern());
        clickReceiver = new MopubClickReceiver(this);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(clickReceiver, filter);
    }

    /**
     * The click event goes out only if the web view reports a click. A missing click URL makes
     * optString return an empty string, which still sends the event, while URLs starting with any
     * of the five fixed prefixes are dropped.
     */
    final void handleClick(JSONObject object, WebView view, WebViewClientWrapper webViewClientWrapper) {
        if (!wasWebViewClicked(view, webViewClientWrapper)) {
            return;
        }
        String clickUrl = object.optString(EVENT_KEY_CLICK_URL);
        if (!TextUtils.isEmpty(clickUrl)) {
            if (clickUrl.startsWith(decodeString('\0', 44, 13).intern()) ||
                    clickUrl.startsWith(decodeString('\0', 57, 22).intern()) ||
                    clickUrl.startsWith(decodeString('\u39d1', 79, 32).intern()) ||
                    clickUrl.startsWith(decodeString('\0', 111, 18).intern()) ||
                    clickUrl.startsWith(decodeString('\0', 129, 16).intern())) {
                return;
            }
        }
        sendClickEvent(object);
    }

    /**
     * Not final, so subclasses may change how clicks are sent; MopubClickRunnable also calls it
     * directly for broadcast clicks.
     */
    void sendClickEvent(JSONObject object) {
        if (trackingData != null) {
            getAgent().copyJSONEntries(object, trackingData);
        }
        sendEvent(EVENT_AD_CLICKED, enrichEvent(object, getAdType(), adUnitId, eventData));
    }

    /**
     * Any exception from copying adData or sending the event is reported through
     * sendErrorForIntegration instead of propagating to the caller.
     */
    final void trackVideoCompleted() {
        try {
            JSONObject object = getAgent().copyJSONObject(adData);
            if (trackingData != null) {
                getAgent().copyJSONEntries(object, trackingData);
            }
            sendEvent(EVENT_VIDEO_COMPLETED, enrichEvent(object, getAdType(), adUnitId, eventData));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 150, 36).intern(), decodeString('\uabad', 231, 35).intern(),
                    decodeString('\0', 226, 5).intern(), e);
        }
    }

    void trackClosed(JSONObject object, Activity activity) {
        if (isAdActive(activity)) {
            return;
        }
        if (trackingData != null) {
            getAgent().copyJSONEntries(object, trackingData);
        }
        sendEvent(EVENT_AD_CLOSED, enrichEvent(object, getAdType(), adUnitId, eventData));

        // Only adUnitId, clickThroughUrl and adData are cleared here; trackingData, eventData and
        // impressionData are left for the next trackDisplay to reset.
        adUnitId = clickThroughUrl = null;
        adData = null;

        // The null check lets a repeated close, or a close without registerClickReceiver, skip
        // unregistering.
        if (clickReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(clickReceiver);
            context = null;
            clickReceiver = null;
        }
    }

    /**
     * Follows three reflective hops, from MraidActivity to MraidController to AdReport to
     * AdResponse, each taking the first field of the wanted type. MopubImpressionListener fills
     * the ad state from the JavaScript result and then runs callback. On any failure the error is
     * reported and callback runs here, so it runs on both paths.
     */
    final void resolveAdResponse(MraidActivity mraidActivity, final Runnable callback) {
        try {
            Field field = getAgent().getFirstFieldOfType(mraidActivity.getClass(), MraidController.class, false);
            field.setAccessible(true);
            MraidController mraidController = (MraidController) field.get(mraidActivity);

            field = getAgent().getFirstFieldOfType(MraidController.class, AdReport.class);
            field.setAccessible(true);
            AdReport adReport = (AdReport) field.get(mraidController);

            field = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
            field.setAccessible(true);
            AdResponse adResponse = (AdResponse) field.get(adReport);

            sendResponseToJs(adResponse, new MopubImpressionListener(this, adResponse, callback));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 150, 36).intern(),
                    decodeString('\uf08e', 266, 43).intern() + e.getLocalizedMessage(),
                    decodeString('\0', 226, 5).intern(), e);
            callback.run();
        }
    }

    /**
     * Without a VastVideoConfig, only two intent extras go into eventData. With one, the
     * impression trackers are collected and the destination and tracking data are derived. A null
     * getExtras throws inside the try, so the error is reported and callback still runs at the
     * end.
     */
    final void handleVideoConfig(MraidVideoPlayerActivity mraidVideoPlayerActivity, VastVideoConfig vastVideoConfig, final Runnable callback) {
        try {
            eventData = new JSONObject();
            eventData.put(decodeString('\0', 309, 8).intern(),
                    mraidVideoPlayerActivity.getIntent().getExtras().getString(decodeString('\uee9c', 317, 21).intern()));
            if (vastVideoConfig == null) {
                eventData.put(decodeString('\0', 451, 10).intern(),
                        mraidVideoPlayerActivity.getIntent().getExtras().getString(decodeString('\0', 470, 9).intern()));
            } else {
                impressionTrackerData = new JSONObject();
                final JSONArray trackingUrls = new JSONArray();
                for (VastTracker vastTracker : vastVideoConfig.getImpressionTrackers()) {
                    String url = null;
                    try {
                        // VastTracker's URL is read by reflection as its first String field; if
                        // that fails, this tracker is skipped but the loop continues.
                        url = (String) getAgent().getFirstFieldOfType(VastTracker.class, String.class).get(vastTracker);
                    } catch (Exception e) {
                        getAgent().sendErrorForIntegration(decodeString('\0', 150, 36).intern(),
                                decodeString('\0', 338, 36).intern() + e.getLocalizedMessage(),
                                decodeString('\0', 226, 5).intern(), e);
                    }
                    if (url != null) {
                        // Retried on each URL until a unit id is found. If the first URL lacks the
                        // query parameter, the next one is parsed too, and each try overwrites the
                        // eventData entry.
                        if (adUnitId == null) {
                            Uri uri = Uri.parse(url);
                            String unitId = uri.getQueryParameter(decodeString('\0', 374, 9).intern());
                            if (unitId != null) {
                                adUnitId = unitId;
                            }
                            eventData.put(decodeString('\uacfa', 0, 9).intern(),
                                    uri.getQueryParameter(decodeString('\0', 383, 12).intern()));
                        }
                        trackingUrls.put(url);
                        // Advertiser info is built from the first URL matching either prefix, and
                        // only if no trackingData exists yet.
                        if (url.startsWith(decodeString('\ua4f5', 395, 20).intern()) ||
                                url.startsWith(decodeString('\0', 415, 21).intern())) {
                            String clickUrl = vastVideoConfig.getClickThroughUrl();
                            if (trackingData == null) {
                                trackingData = buildAdvertiserInfo(url, clickUrl);
                            }
                        }
                    }
                }
                eventData.put(decodeString('\0', 436, 15).intern(), vastVideoConfig.getDspCreativeId());
                eventData.put(decodeString('\0', 451, 10).intern(), vastVideoConfig.getNetworkMediaFileUrl());
                impressionTrackerData.put(decodeString('\ud74a', 461, 9).intern(), trackingUrls);
                clickThroughUrl = vastVideoConfig.getClickThroughUrl();

                // In org.json, put with a null value removes the key, so this is true only when a
                // parsed query parameter was present.
                if (eventData.has(decodeString('\uacfa', 0, 9).intern())) {
                    // nothing to do here
                    callback.run();
                    return;
                }

                // use the click-through url as destination
                String destination = vastVideoConfig.getClickThroughUrl();
                if (!TextUtils.isEmpty(destination)) {
                    JSONObject destinationData = new JSONObject();
                    try {
                        destinationData.put(EVENT_KEY_DESTINATION_URL, destination);
                    } catch (JSONException e) {
                        // ignored
                    }
                    trackingData = destinationData;
                }

                // The click-through URL is appended to the tracker list sent to the JavaScript
                // function. callback is handed to MopubJsCallback, and the return skips the direct
                // callback.run below.
                trackingUrls.put(vastVideoConfig.getClickThroughUrl());

                callUtilsJsFunction(new MopubJsCallback(this, callback), decodeString('\0', 533, 20).intern(), trackingUrls.toString());
                return;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 150, 36).intern(),
                    decodeString('\0', 479, 54).intern() + e.getLocalizedMessage(),
                    decodeString('\0', 226, 5).intern(), e);
        }
        callback.run();
    }

    /**
     * Only web views whose class name contains the fixed fragment use the MRAID bridge check,
     * which reads the bridge by reflection from the wrapped client. Other views rely on
     * BaseHtmlWebView.wasClicked and count as not clicked otherwise. Any exception counts as not
     * clicked, so no click event is sent.
     */
    private boolean wasWebViewClicked(WebView view, WebViewClientWrapper webViewClientWrapper) {
        try {
            String className = view.getClass().getName();
            if (!className.contains(decodeString('\u637f', 145, 5).intern())) {
                if (view instanceof BaseHtmlWebView) {
                    return ((BaseHtmlWebView)view).wasClicked();
                }
                return false;
            }
            WebViewClient client = webViewClientWrapper.getWrappedWebViewClient();
            Field field = getAgent().getFirstFieldOfType(client, MraidBridge.class);
            MraidBridge bridge = (MraidBridge)field.get(client);
            return TBMraidBridge.isClicked(bridge);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString('\0', 150, 36).intern(),
                    decodeString('\0', 186, 40).intern() + e.getLocalizedMessage(),
                    decodeString('\0', 226, 5).intern(), e);
            return false;
        }
    }

    /**
     * The second extra key is tried only when the first holds nothing. A value of any other type
     * yields null, just as a missing one does.
     */
    static VastVideoConfig getVastConfig(Activity activity) {
        Serializable serializable = activity.getIntent().getExtras().getSerializable(decodeString('\ud040', 553, 17).intern());
        if (serializable == null) {
            serializable = activity.getIntent().getExtras().getSerializable(decodeString('\0', 570, 24).intern());
        }
        if (serializable == null) {
            return null;
        }
        if (!(serializable instanceof VastVideoConfig)) {
            return null;
        }
        return (VastVideoConfig) serializable;
    }

    // decodes an entry of the obfuscated string table
    static String decodeString(char seed, int offset, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output character is the table entry XORed with i times stringKey and with seed.
            // With seed 0 at i 0, for example, the table character comes through unchanged.
            result[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ seed);
        }
        return new String(result);
    }

    // decodes the obfuscated parts of the javascript loaded into the web view
    private static String decodeScript(String text, boolean reverse, int length, int shift, int rotation) {
        char[] source = text != null ? text.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            // text must hold at least length characters. With shift 218 and scriptShift 119, each
            // character moves up by 99.
            shifted[i] = (char) (source[i] + shift);
            shifted[i] -= scriptShift;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes "cdeab".
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
