package com.dralatec.traceback.integrations.inmobi;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the ad a banner expands to. InMobiBannerTracker keeps that ad on the connector through
 * InMobiAdListenerBase.keepExpandedAd (the banner's ad hash, ad type, placement and data, and that the
 * ad is open); a click in it is sent as that ad's click, and its close as its close, which ends it.
 * The listener's names are hidden like the SDK's other strings (blank in this tree).
 */
final class InMobiAdEventListener extends InMobiAdListenerBase {

    InMobiAdEventListener(InMobiConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        // The config is rebuilt on each call; destroy builds it the same way, so the two must stay
        // in step for the removal to match.
        getAgent().setupActivityListener(buildListenerConfig());
    }

    @Override
    public void register() {
        registerForEvent(EVENT_INTG_AD_CLICKED + decryptString("").intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                sendForExpandedAd(EVENT_AD_CLICKED, data, true);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decryptString("").intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                sendForExpandedAd(EVENT_AD_CLOSED, data, false);
            }
        });
    }

    @Override
    public void destroy() {
        // Removal needs a config equal to the one set up in setupListeners, so both use
        // buildListenerConfig.
        getAgent().removeActivityListener(buildListenerConfig());
    }

    // Sends the event as the expanded ad's when one is open; open tells whether it stays open.
    private void sendForExpandedAd(String eventName, JSONObject data, boolean open) {
        InMobiConnector connector = (InMobiConnector) getConnector();
        // Events that arrive while no ad is open are dropped, so a click or close after the close
        // is not sent.
        if (!connector.isAdOpen()) {
            return;
        }
        // The stored ad data is copied into the incoming event first, so the event carries the
        // ad's data alongside its own.
        if (connector.getAdData() != null) {
            getAgent().copyJSONEntries(data, connector.getAdData());
        }
        try {
            // Put after the copy, so the connector's hash is the value that ends up under this
            // key.
            data.put(EVENT_KEY_AD_HASH, connector.getAdHash());
        } catch (JSONException e) {
        }
        // Stores the ad again with the given open flag: a click keeps it open, while a close sets
        // it shut and ends it.
        keepExpandedAd(connector.getAdHash(), connector.getAdType(), connector.getPlacement(), connector.getAdData(), open);
        // The event is sent only after the ad has been stored again, so the ad's state is updated
        // before anything is reported.
        sendEvent(eventName, fillEventParams(data, connector.getAdType(), connector.getPlacement()));
    }

    private JSONObject buildListenerConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put(decryptString("").intern(), decryptString("").intern());
            config.put(decryptString("").intern(), decryptString("").intern());
            config.put(decryptString("").intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern() + e.getLocalizedMessage());
        }
        return config;
    }
}
