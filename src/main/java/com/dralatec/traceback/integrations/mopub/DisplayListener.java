/*
 * Handles the result delivered when a banner is displayed. It adds impression fields from the ad
 * response to the result, marks the ad hash as shown but not clicked, and caches advertiser info.
 * It then sends an ad-displayed event built from the enriched event data.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class DisplayListener implements JsonResultListener {

    private MoPubBannerIntegration owner;
    private AdResponse response;
    private JSONObject eventData;
    private WebView view;

    DisplayListener(MoPubBannerIntegration moPubBannerIntegration, AdResponse response, JSONObject eventData, WebView view) {
        this.owner = moPubBannerIntegration;
        this.response = response;
        this.eventData = eventData;
        this.view = view;
    }

    @Override
    public void onResult(JSONObject data) {

        owner.getAgent().copyJSONEntries(data, MoPubBannerIntegration.buildImpressionEvent(response));
        // Storing false here is what lets ClickListener tell an earlier prefixed click (true) from
        // a display-only hash.
        owner.getClickedAds().put(owner.getAdHash(eventData, view), false);

        owner.cacheAdvertiserInfo(eventData, response, data);

        // Runs after cacheAdvertiserInfo so an entry cached just now for this hash is merged too.
        // The lookup uses the event's hash field without the view fallback that getAdHash applies.
        if (owner.eventCache.get(eventData.optString(owner.EVENT_KEY_AD_HASH)) != null) {
            owner.getAgent().copyJSONEntries(eventData, owner.eventCache.get(eventData.optString(owner.EVENT_KEY_AD_HASH)));
        }
        owner.sendEvent(owner.EVENT_AD_DISPLAYED, owner.enrichEvent(eventData, Advertising.AdType.BANNER, this.response.getAdUnitId(), data));
    }
}
