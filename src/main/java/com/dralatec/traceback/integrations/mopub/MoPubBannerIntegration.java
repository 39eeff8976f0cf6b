/*
 * Tracks display and click events for MoPub banner views. register subscribes to the integration's
 * displayed and clicked events. Each handler walks by reflection from the WebView to its
 * AdResponse, through either the HTML gesture detector's listener or the MRAID bridge, and passes
 * a DisplayListener or ClickListener to sendResponseToJs. Those listeners share this object's
 * clickedAds map and the inherited eventCache, both keyed by ad hash; cacheAdvertiserInfo fills
 * the cache with resolved advertiser fields. setupListeners and destroy add and remove view
 * listeners using the same parameters from buildListenerParams.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdAlertGestureListener;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ViewGestureDetector;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class MoPubBannerIntegration extends MopubEventBuilder {

    /**
     * Per-index multiplier mixed into each character by decodeString; only the low 16 bits of each
     * product survive the char cast.
     */
    private static long decodeKey = 6503318873136570834L;


    /**
     * Static counters updated throughout the class. Each stays in 0..127 and is read only by
     * parity checks that choose between branches.
     */
    static int branchCounterA = 0;

    static int branchCounterB = 1;

    private static char[] table = {};

    /**
     * Keyed by ad hash: DisplayListener stores false on display and ClickListener stores true
     * after a prefixed click. A missing key means nothing was recorded for that hash.
     */
    Map<String, Boolean> clickedAds = new HashMap<>();

    MoPubBannerIntegration(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Returns the live map, so writes made by the listeners land in this integration's shared
     * state.
     */
    Map<String, Boolean> getClickedAds() {
        int i = branchCounterA + 93;
        branchCounterB = i % 128;
        Map<String, Boolean> map = clickedAds;
        if (i % 2 == 0) {
            int i1 = 17 / 0;
        }
        return map;
    }

    @Override
    public void setupListeners() {
        // Both branches register the same freshly built parameters.
        int i = branchCounterB + 87;
        branchCounterA = i % 128;
        switch (i % 2 != 0 ? 1 : 0) {
            case 1:
                getAgent().setupViewListeners(buildListenerParams());
                ((MoPubBannerIntegration) null).hashCode();
                break;
            default:
                getAgent().setupViewListeners(buildListenerParams());
                break;
        }
        int i2 = branchCounterA + 103;
        branchCounterB = i2 % 128;
    }

    @Override
    public void register() {

        // The event name appends two decoded parts. The second part is the same decodeString(11,
        // 1, 34769) call used as a value in buildListenerParams, so the two stay in step.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, 0, (char)0).intern() + decodeString(11, 1, (char)34769).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                WebView adView = (WebView) getParam(0, params);

                // findAdResponse yields null for unknown view types or after a reflection failure,
                // and the value is passed on as it is.
                final AdResponse adResponse = findAdResponse(adView);

                sendResponseToJs(adResponse, new DisplayListener(MoPubBannerIntegration.this, adResponse, eventData, adView));

                int i = branchCounterB + 125;
                branchCounterA = i % 128;
                if (i % 2 != 0) {
                    int i1 = 15 / 0;
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, 0, (char)0).intern() + decodeString(11, 1, (char)34769).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... params) {
                WebView adView = (WebView) getParam(0, params);

                boolean isClick = false;
                int i = branchCounterB + 1;
                branchCounterA = i % 128;

                // Click state comes from the MRAID bridge for MRAID views and from wasClicked for
                // HTML banner views. Any other view type reports an integration error and leaves
                // isClick false.
                switch (!(adView instanceof MraidBridge.MraidWebView) ? 1 : 0) {

                    case 0:
                        int i1 = branchCounterB + 65;
                        branchCounterA = i1 % 128;
                        isClick = TBMraidBridge.isClicked(findMraidBridge(adView));
                        break;
                    default:
                        switch (!(adView instanceof HtmlBannerWebView) ? 'a' : 'E') {
                            case 69:
                                isClick = ((HtmlBannerWebView) adView).wasClicked();
                                break;
                            default:
                                MoPubBannerIntegration.this.getAgent().sendErrorForIntegration(decodeString(26, 98, (char)0).intern(), decodeString(56, 164, (char)28141).intern() + adView.getClass(), decodeString(5, 220, (char)0).intern(), null);
                        }
                }

                // Only a detected click resolves the ad response and hands a ClickListener to
                // sendResponseToJs.
                if (isClick) {
                    AdResponse adResponse = findAdResponse(adView);
                    sendResponseToJs(adResponse, new ClickListener(MoPubBannerIntegration.this, eventData, adResponse, adView));
                }

            }
        });

        int i2 = branchCounterB + 93;
        branchCounterA = i2 % 128;

    }

    @Override
    public void destroy() {
        int i = branchCounterA + 121;
        branchCounterB = i % 128;
        getAgent().removeViewListeners(buildListenerParams());

        int i1 = branchCounterB + 15;
        branchCounterA = i1 % 128;
    }

    /**
     * Builds the parameters for setupViewListeners and removeViewListeners, including the
     * MoPubView class name and this integration's web view script. On a JSONException it logs the
     * error and returns whatever keys were put before the failure.
     */
    private JSONObject buildListenerParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(15, 12, (char)54868).intern(), MoPubView.class.getName());
            params.put(decodeString(13, 27, (char)0).intern(), decodeString(9, 40, (char)51241).intern());
            params.put(decodeString(14, 49, (char)19585).intern(), decodeString(11, 1, (char)34769).intern());
            params.put(decodeString(16, 63, (char)0).intern(), true);
            params.put(decodeString(9, 79, (char)0).intern(), "");
            params.put(decodeString(10, 88, (char)59309).intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(26, 98, (char)0).intern(), decodeString(29, 124, (char)0).intern() + e + decodeString(3, 153, (char)0).intern() + e.getLocalizedMessage());
            return params;
        }

        int i1 = branchCounterB + 7;
        branchCounterA = i1 % 128;

        return params;
    }


    /**
     * Returns extractAdvertiserFields(event) when the event has a destination URL, final URL,
     * source URL or advertiser id. With none of these, it falls back to a click URL decoded from
     * an event field, or failing that from the response's click tracking URL. It returns null when
     * neither decodes.
     */
    private JSONObject resolveClickTarget(AdResponse response, JSONObject event) {

        if (!event.has(EVENT_KEY_DESTINATION_URL)) {
            int i = branchCounterA + 67;
            branchCounterB = i % 128;
            if (!event.has(EVENT_KEY_FINAL_URL) && !event.has(EVENT_KEY_SOURCE_URL)) {
                int i2 = branchCounterA + 43;
                branchCounterB = i2 % 128;
                boolean hasAdvertiserId = event.has(EVENT_KEY_ADVERTISER_ID);
                if (i2 % 2 == 0) {
                    int i3 = 25 / 0;
                }
                // Without any known target, fall back to the click tracking URL
                if (!hasAdvertiserId) {
                    String clickURL = decodeClickUrl(event.optString(decodeString(8, 156, (char)0).intern()));
                    if (clickURL == null) {
                        clickURL = decodeClickUrl(response.getClickTrackingUrl());
                    }
                    if (clickURL != null) {
                        // The built info pairs the decoded click URL with the raw tracking URL
                        // from the response.
                        return buildAdvertiserInfo(clickURL, response.getClickTrackingUrl());
                    }
                    if (event.has(EVENT_KEY_SOURCE_URL)) {
                        try {
                            JSONObject sourceInfo = new JSONObject();
                            sourceInfo.put(EVENT_KEY_SOURCE_URL, event.optString(EVENT_KEY_SOURCE_URL));
                            return sourceInfo;
                        } catch (Exception ignore) {
                        }
                    }
                    return null;
                }
            }
        }

        return extractAdvertiserFields(event);
    }


    private AdResponse findAdResponse(WebView adView) {
        Exception exception;
        try {
            Object adReportHolder = null;

            // HTML banners reach the report holder through the gesture detector's
            // AdAlertGestureListener field, while MRAID views use the bridge itself. Any other
            // view type reports an error and returns null.
            switch (!(adView instanceof MraidBridge.MraidWebView) ? 's' : 'c') {
                case 115:
                    switch (!(adView instanceof HtmlBannerWebView) ? (char) 26 : (char) 0) {
                        case 26:
                            getAgent().sendErrorForIntegration(decodeString(26, 98, (char)0).intern(), decodeString(37, 225, (char)0).intern() + adView.getClass(), decodeString(5, 220, (char)0).intern(), null);
                            int i = branchCounterB + 83;
                            branchCounterA = i % 128;
                            break;
                        default:
                            int i1 = branchCounterA + 91;
                            branchCounterB = i1 % 128;
                            Field detectorField = getAgent().getFirstFieldWithPrefix(BaseHtmlWebView.class, ViewGestureDetector.class.getName());
                            detectorField.setAccessible(true);
                            ViewGestureDetector detector = (ViewGestureDetector) detectorField.get(adView);
                            Field listenerField = getAgent().getFirstFieldOfType(detector, AdAlertGestureListener.class);
                            listenerField.setAccessible(true);
                            adReportHolder = listenerField.get(detector);
                            break;
                    }
                    break;
                case 99:
                    int i2 = branchCounterA + 119;
                    branchCounterB = i2 % 128;
                    adReportHolder = findMraidBridge(adView);
                    break;
                default:
            }

            // From the holder, its first AdReport-typed field and then that report's first
            // AdResponse-typed field give the result. A null holder returns null without reporting
            // anything.
            if (adReportHolder != null) {
                AdReport adReport = (AdReport) getAgent().getFirstFieldOfType(adReportHolder, AdReport.class).get(adReportHolder);
                Field adResponseField = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
                adResponseField.setAccessible(true);
                return (AdResponse) adResponseField.get(adReport);
            } else {
                return null;
            }
        } catch (Exception e) {
            exception = e;
        }

        // Reached only after an exception in the reflective walk; the exception is reported and
        // null is returned.
        getAgent().sendErrorForIntegration(decodeString(26, 98, (char)0).intern(), decodeString(37, 262, (char)14262).intern() + exception.getLocalizedMessage(), decodeString(5, 220, (char)0).intern(), exception);
        return null;
    }

    /**
     * Reads the MraidWebView field chosen by the MraidBridge class-name prefix, then the first
     * MraidBridge-typed field of that object. Any failure is reported and gives null.
     */
    private MraidBridge findMraidBridge(WebView adView) {
        int i = branchCounterB + 77;
        branchCounterA = i % 128;
        MraidBridge bridge;
        try {
            Field mraidWebViewField = getAgent().getFirstFieldWithPrefix(MraidBridge.MraidWebView.class, MraidBridge.class.getName());
            mraidWebViewField.setAccessible(true);
            Object bridgeHolder = mraidWebViewField.get(adView);

            Field bridgeField = getAgent().getFirstFieldOfType(bridgeHolder, MraidBridge.class);
            bridgeField.setAccessible(true);
            bridge = (MraidBridge) bridgeField.get(bridgeHolder);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(26, 98, (char)0).intern(), decodeString(40, 299, (char)52121).intern() + e.getLocalizedMessage(), decodeString(5, 220, (char)0).intern(), e);
            return null;
        }
        int i1 = branchCounterA + 125;
        branchCounterB = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 34 / 0;
        }
        return bridge;
    }

    String getAdHash(JSONObject eventData, WebView adView) {
        int i = branchCounterB + 73;
        branchCounterA = i % 128;
        // Prefers the event's hash field and otherwise uses the view's hashCode in hex; for
        // example, a hashCode of 255 gives "ff". This way, events from the same view that carry no
        // hash still share a key.
        String hash = eventData.optString(EVENT_KEY_AD_HASH, Integer.toHexString(adView.hashCode()));
        int i1 = branchCounterB + 71;
        branchCounterA = i1 % 128;
        return hash;
    }

    /**
     * Copies six advertiser fields from the event into data, resolves a target from them, and
     * caches the target under the event's hash when it is usable.
     */
    void cacheAdvertiserInfo(JSONObject eventData, AdResponse response, JSONObject data) {
        int i = branchCounterB + 29;
        branchCounterA = i % 128;

        // Clearing the old entry first means a failed or unusable resolution leaves nothing cached
        // for this hash.
        eventCache.remove(eventData.optString(EVENT_KEY_AD_HASH));

        String fieldKey = EVENT_KEY_DESTINATION_URL;

        try {
            // With a null fallback, put removes the key when the event lacks the field, so data
            // mirrors each of these event fields whether present or absent.
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        fieldKey = EVENT_KEY_FINAL_URL;

        try {
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        fieldKey = EVENT_KEY_SOURCE_URL;

        try {
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        fieldKey = EVENT_KEY_ADVERTISER_ID;

        try {
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        fieldKey = EVENT_KEY_ADVERTISER_ID_TYPE;

        try {
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        fieldKey = EVENT_KEY_ADVERTISER_ID_SOURCE;

        try {
            data.put(fieldKey, eventData.optString(fieldKey, null));
        } catch (JSONException ignore) {
        }

        // resolveClickTarget reads the fields just copied, which is why the copies must come
        // first.
        JSONObject resolvedData = resolveClickTarget(response, data);
        if (resolvedData != null) {
            int i1 = branchCounterB + 21;
            branchCounterA = i1 % 128;
            boolean hasSource = resolvedData.has(EVENT_KEY_SOURCE_URL);
            if (i1 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            // Only cache results that carry at least one usable target
            if (!hasSource && !resolvedData.has(EVENT_KEY_FINAL_URL)) {
                int i2 = branchCounterA + 29;
                branchCounterB = i2 % 128;
                if (!resolvedData.has(EVENT_KEY_DESTINATION_URL) && !resolvedData.has(EVENT_KEY_ADVERTISER_ID)) {
                    return;
                }
            }

            // Caches under the event's hash field, the same key DisplayListener looks up, and
            // copies the resolved fields back into the event for the displayed payload.
            eventCache.put(eventData.optString(EVENT_KEY_AD_HASH), resolvedData);
            getAgent().copyJSONEntries(eventData, resolvedData);

            int i3 = branchCounterB + 109;
            branchCounterA = i3 % 128;
        }
    }


    // Decodes an encrypted string literal from the character table.
    private static String decodeString(int length, int offset, char key) {
        // Each output character is key XOR table[offset + index] XOR index * decodeKey, cut to 16
        // bits. At index 0 the product is zero, so the first character is just key XOR
        // table[offset].
        int i2 = branchCounterA + 31;
        branchCounterB = i2 % 128;
        char[] result = new char[length];
        int i4 = branchCounterA + 105;
        branchCounterB = i4 % 128;

        for (int index = 0; index < length; index++) {
            int i5 = branchCounterB + 81;
            branchCounterA = i5 % 128;
            result[index] = (char) ((key ^ table[offset + index]) ^ (((long) index) * decodeKey));
        }
        return new String(result);
    }
}
