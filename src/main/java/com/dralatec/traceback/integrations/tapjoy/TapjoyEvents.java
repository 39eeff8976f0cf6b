package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks Tapjoy's full-screen content: the Activity it is shown in and the browser it opens. The
 * agent's events from them arrive in this package's receivers (AdDisplayedReceiver and the others),
 * which hand them to the handlers here. The connector loads no WebView script, so the listener
 * configs carry none. The names are hidden like the SDK's other strings (blank in this tree).
 */
final class TapjoyEvents extends ConnectorAdListener {

    /** The displayed ad's data, attached to its click, its other events and its close. */
    private JSONObject adData;

    TapjoyEvents(TapjoyConnectorBase connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        getAgent().setupActivityListener(buildActivityJson(hidden("")));
        getAgent().setupActivityListener(buildActivityJson(hidden("")));
    }

    @Override
    public void register() {
        // the ad's Activity
        registerForEvent(EVENT_INTG_AD_DISPLAYED + hidden(""), new AdDisplayedReceiver(this));
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + hidden(""), new ImpressionExtraReceiver(this));
        registerForEvent(EVENT_INTG_AD_CLICKED + hidden(""), new AdClickedReceiver(this));
        registerForEvent(EVENT_CUSTOM + hidden(""), new CustomEventReceiver(this));
        registerForEvent(EVENT_INTG_AD_CLOSED + hidden(""), new AdClosedReceiver(this));
        // the browser
        registerForEvent(EVENT_INTG_AD_DISPLAYED + hidden(""), new BrowserDisplayedReceiver(this));
        registerForEvent(EVENT_INTG_AD_CLOSED + hidden(""), new BrowserClosedReceiver(this));
    }

    @Override
    public void destroy() {
        getAgent().removeActivityListener(buildActivityJson(hidden("")));
        getAgent().removeActivityListener(buildActivityJson(hidden("")));
    }

    static void handleAdDisplayed(TapjoyEvents events, JSONObject data, Activity activity) {
        // Keeps a filtered copy of the displayed ad's data (applyFilter is true), so the click,
        // the other events and the close can attach it later.
        events.adData = events.getAgent().copyJSONObject(data, true);
        // The displayed event itself is sent from the incoming data; addAdInfo writes into that
        // object, not into the stored copy.
        events.sendEvent(events.EVENT_AD_DISPLAYED, events.addAdInfo(data));
    }

    static void handleImpressionExtra(TapjoyEvents events, JSONObject data) {
        // Only an impression that carries ad info is sent
        if (data.has(events.EVENT_KEY_FINAL_URL) || data.has(events.EVENT_KEY_DESTINATION_URL)
                || data.has(events.EVENT_KEY_ADVERTISER_ID)) {
            events.sendEvent(events.EVENT_IMP_EXTRA, events.addAdInfo(events.withAdData(data)));
        }
    }

    static void handleAdClicked(TapjoyEvents events, JSONObject data) {
        events.sendEvent(events.EVENT_AD_CLICKED, events.addAdInfo(events.withAdData(data)));
    }

    static void handleCustomEvent(TapjoyEvents events, JSONObject data, Activity activity) {
        // The event's name comes in its data
        String typeKey = hidden("");
        // optString gives an empty string when the key is missing, and such an event is then not
        // sent.
        String type = data.optString(typeKey);
        // The name key is removed before sending, so it does not travel in the event's data.
        data.remove(typeKey);
        if (!TextUtils.isEmpty(type)) {
            events.sendEvent(type, events.addAdInfo(events.withAdData(data)));
        }
    }

    static void handleAdClosed(TapjoyEvents events, JSONObject data, Activity activity) {
        // Sent before adData is cleared, so the close still carries the ad's data while events
        // after it do not.
        events.sendEvent(events.EVENT_AD_CLOSED, events.addAdInfo(events.withAdData(data)));
        events.adData = null;
    }

    static void handleBrowserDisplayed(TapjoyEvents events, JSONObject data) {
        // Browser events get the connector's info only and never the stored ad data.
        events.sendEvent(events.EVENT_BROWSER_DISPLAYED, events.addAdInfo(data));
    }

    static void handleBrowserClosed(TapjoyEvents events, JSONObject data) {
        events.sendEvent(events.EVENT_BROWSER_CLOSED, events.addAdInfo(data));
    }

    private JSONObject withAdData(JSONObject data) {
        if (adData != null) {
            // Copies into the incoming object, so the caller's JSONObject is modified and then
            // returned.
            getAgent().copyJSONEntries(data, adData);
        }
        return data;
    }

    private JSONObject addAdInfo(JSONObject data) {
        try {
            // Each event is stamped with the connector's name, its version and the SDK's version.
            data.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            data.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            data.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(hidden(""), hidden("") + e.getLocalizedMessage());
        }
        return data;
    }

    private static JSONObject buildActivityJson(String activityClass) {
        JSONObject activityJson = new JSONObject();
        try {
            activityJson.put(hidden(""), activityClass);
            activityJson.put(hidden(""), hidden(""));
            activityJson.put(hidden(""), true);
        } catch (JSONException e) {
            LogUtils.LogError(hidden(""), hidden("") + e.getLocalizedMessage());
        }
        return activityJson;
    }

    // One of the SDK's hidden strings, through the connector's decoder
    private static String hidden(String encoded) {
        return TapjoyConnectorBase.decode(null, 127, null, encoded).intern();
    }
}
