/*
 * Turns MoPub ad data into JSON events for the connector. buildEvent starts a record for an
 * activity and ad id, buildFlaggedEvent adds one more true field, and enrichEvent merges extra
 * data and stamps ad unit, ad type, integration and version fields onto the same object.
 * sendResponseToJs collects network, creative and ad type from an AdResponse and, for most
 * networks, passes the raw ad body to a utils script whose answer reaches the listener through
 * MopubJsCallback. The static helpers pull a tracking URL, a click destination or advertiser
 * details out of responses, URLs and events. The JSON builders return their object even when a put
 * fails, while buildAdvertiserInfo and decodeClickUrl return null when their input lacks what they
 * look for.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Mopub-specific events.
 * <p>
 * This class builds and performs enrichment
 * to the events originating from the Mopub integration.
 */
abstract class MopubEventBuilder extends ConnectorAdListener {

    /**
     * decodeKey and encodedChars feed decodeString, which builds the literal keys and log texts
     * used throughout this class from slices of the table.
     */
    private static long decodeKey = 1492734428407408612L;
    private static char[] encodedChars = {};

    MopubEventBuilder(DralatecConnector connector) {
        super(connector);
    }

    Map<String, JSONObject> eventCache = new HashMap<String, JSONObject>();

    /**
     * Puts five fields: the activity class, the ad id, a true flag, an empty string and the script
     * from getWebViewJs. A JSONException is logged, and the partly filled object is still
     * returned.
     */
    final JSONObject buildEvent(String activityClassName, String adId) {
        JSONObject event = new JSONObject();
        try {
            event.put(decodeString('\0', 14, 0).intern(), activityClassName);
            event.put(decodeString('\u9a42', 14, 14).intern(), adId);
            event.put(decodeString('\udfc6', 16, 28).intern(), true);
            event.put(decodeString('\u95b6', 9, 44).intern(), "");
            event.put(decodeString('\0', 10, 53).intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                    decodeString('\u08d3', 29, 85).intern() + e
                    + decodeString('\u1858', 3, 114).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    final JSONObject buildFlaggedEvent(String activityClassName, String adId) {

        JSONObject event = null;
        try {
            // The event is assigned before the extra put, so the method returns a non-null object
            // even when that put fails.
            event = buildEvent(activityClassName, adId);
            event.put(decodeString('\0', 17, 117).intern(), true);

        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                    decodeString('\u08d3', 29, 85).intern() + e
                    + decodeString('\u1858', 3, 114).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    final JSONObject enrichEvent(JSONObject event, Advertising.AdType adType, String adUnitId, JSONObject extraData) {

        // Extra data is copied first, so every put later in this method replaces any same-named
        // key that came from it.
        if (extraData != null) {
            getAgent().copyJSONEntries(event, extraData);
        }

        // The ad package is derived only when a click URL is present, and its failure is logged on
        // its own so the fields below are still set.
        if (event.has(EVENT_KEY_CLICK_URL)) {
            try {
                event.put(EVENT_KEY_AD_PACKAGE,
                        getAgent().extractPackageNameFromString(event.optString(EVENT_KEY_CLICK_URL)));

            } catch (JSONException e) {
                LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                        decodeString('\0', 35, 134).intern() + e.getLocalizedMessage());
            }
        }

        try {
            event.put(decodeString('\u1f4a', 6, 169).intern(), adUnitId);
            // A null adType puts null, which in org.json removes the key rather than storing a
            // value.
            event.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            event.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            event.put(EVENT_KEY_IV, TracebackMoPub.CONNECTOR_VERSION);
            event.put(EVENT_KEY_SIV, getConnector().getSdkVersion());

            // optString gives "" when the network key is absent. Two fixed network values keep the
            // connector name as the integration. Any other value has one fixed suffix cut from its
            // end and becomes the integration, with the connector name moved to EVENT_KEY_PLGN.
            String adNetwork = event.optString(decodeString('\ue244', 9, 175).intern());
            if (!adNetwork.equals(decodeString('\0', 11, 184).intern())) {
                if (!adNetwork.equals(decodeString('\0', 4, 195).intern())) {
                    if (adNetwork.endsWith(decodeString('\u4e5a', 4, 199).intern())) {
                        adNetwork = adNetwork.substring(0, adNetwork.lastIndexOf(decodeString('\u4e5a', 4, 199).intern()));
                    }
                    event.put(EVENT_KEY_INTEGRATION, adNetwork);
                    event.put(EVENT_KEY_PLGN, getConnector().getConnectorName());
                }
            }

        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                    decodeString('\u5898', 27, 203).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    static JSONObject buildImpressionEvent(AdResponse response) {
        JSONObject event = new JSONObject();

        try {
            // Only JSONException is caught, so the response must be non-null.
            event.put(decodeString('\u9439', 8, 230).intern(), response.getImpressionTrackingUrl());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                    decodeString('\0', 48, 238).intern() + e.getLocalizedMessage());
        }

        return event;
    }

    final void sendResponseToJs(AdResponse response, final JsonResultListener listener) {

        // The listener gets this object on one of two paths: through MopubJsCallback after the
        // script answers, or directly at the end.
        final JSONObject event = new JSONObject();

        try {
            String adNetwork = response.getNetworkType();

            event.put(decodeString('\ue244', 9, 175).intern(), adNetwork);
            event.put(decodeString('\0', 15, 286).intern(), response.getDspCreativeId());
            event.put(decodeString('\u375a', 8, 301).intern(), response.getAdType());

            // One fixed network value skips the script, and the listener gets the three fields at
            // once. A null network still goes to the script, as an empty string.
            if (!decodeString('\0', 11, 184).intern().equals(adNetwork)) {
                String functionName = decodeString('\0', 20, 309).intern();
                if (adNetwork == null) {
                    adNetwork = "";
                }

                String adHtmlRaw = response.getStringBody();
                callUtilsJsFunction(new MopubJsCallback(this, event, functionName, listener),
                        functionName, adNetwork, adHtmlRaw);
                // Returning here keeps the direct listener call below from running a second time
                // for the same response.
                return;
            }

        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\u8697', 22, 63).intern(),
                    decodeString('\u640c', 45, 329).intern() + e.getLocalizedMessage());
        }

        listener.onResult(event);
    }

    /**
     * Finds a seven-character marker and takes the text starting eight characters after where it
     * begins. If the marker starts at index 10, the value starts at index 18. The value is cut at
     * the first one-character separator and URL-decoded with a named charset. Any exception,
     * including one from a null url, yields null.
     */
    static String decodeClickUrl(String url) {
        try {

            if (!url.contains(decodeString('\u9af3', 7, 374).intern())) {
                return null;
            }

            String encodedUrl = url.substring(url.indexOf(decodeString('\u9af3', 7, 374).intern()) + 8);

            if (encodedUrl.contains(decodeString('\0', 1, 381).intern())) {
                encodedUrl = encodedUrl.substring(0, encodedUrl.indexOf(decodeString('\0', 1, 381).intern()));
            }

            return URLDecoder.decode(encodedUrl, decodeString('\ude8d', 5, 382).intern());
        } catch (Exception e) {
            return null;
        }
    }

    final JSONObject buildAdvertiserInfo(String url, String destinationUrl) {
        // Returns null when the URL lacks this query parameter. Otherwise the id type is always
        // the DOMAIN value.
        String advertiserId = getAgent().getQueryParameter(url, decodeString('\ub150', 9, 387).intern());
        if (advertiserId == null) {
            return null;
        }
        JSONObject advertiserInfo = new JSONObject();
        try {
            advertiserInfo.put(EVENT_KEY_ADVERTISER_ID, advertiserId);
            // Only domain advertiser ids are extracted from Mopub.
            advertiserInfo.put(EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
            advertiserInfo.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
        } catch (JSONException ignored) { }

        return advertiserInfo;
    }

    /**
     * Moves six advertiser fields out of source into a new object. Each put has its own try, so
     * one failure does not skip the rest. An absent field gives null, which put drops, so the
     * result holds only the fields that source had.
     */
    final JSONObject extractAdvertiserFields(JSONObject source) {
        JSONObject result = new JSONObject();

        try {
            result.put(EVENT_KEY_DESTINATION_URL, source.optString(EVENT_KEY_DESTINATION_URL, null));
        } catch (JSONException ignored) { }

        try {
            result.put(EVENT_KEY_FINAL_URL, source.optString(EVENT_KEY_FINAL_URL, null));
        } catch (JSONException ignored) { }

        try {
            result.put(EVENT_KEY_SOURCE_URL, source.optString(EVENT_KEY_SOURCE_URL, null));
        } catch (JSONException ignored) { }

        try {
            result.put(EVENT_KEY_ADVERTISER_ID, source.optString(EVENT_KEY_ADVERTISER_ID, null));
        } catch (JSONException ignored) { }

        try {
            result.put(EVENT_KEY_ADVERTISER_ID_TYPE, source.optString(EVENT_KEY_ADVERTISER_ID_TYPE, null));
        } catch (JSONException ignored) { }

        try {
            result.put(EVENT_KEY_ADVERTISER_ID_SOURCE, source.optString(EVENT_KEY_ADVERTISER_ID_SOURCE, null));
        } catch (JSONException ignored) { }

        // Removal happens after copying, so source keeps none of the six fields even if a copy
        // failed.
        source.remove(EVENT_KEY_DESTINATION_URL);
        source.remove(EVENT_KEY_FINAL_URL);
        source.remove(EVENT_KEY_SOURCE_URL);
        source.remove(EVENT_KEY_ADVERTISER_ID);
        source.remove(EVENT_KEY_ADVERTISER_ID_TYPE);
        source.remove(EVENT_KEY_ADVERTISER_ID_SOURCE);

        return result;
    }

    // Decodes a string from a slice of the encoded character table.
    private static String decodeString(char key, int length, int offset) {
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            // Character i is the table entry at offset plus i, XORed with i times decodeKey and
            // then with key. The char cast keeps the low 16 bits, and offset plus length must stay
            // within the table.
            decoded[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(decoded);
    }

}
