/*
 * Receives the JavaScript result requested by resolveAdResponse and stores the ad unit, event data
 * and impression data on the owner. It then derives a click URL from the ad body or, failing that,
 * from the impression tracking URL, sets trackingData and runs the callback.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.JsonResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class MopubImpressionListener implements JsonResultListener {
    private MopubAdHandler owner;
    private AdResponse adResponse;
    private Runnable callback;

    MopubImpressionListener(MopubAdHandler owner, AdResponse adResponse, Runnable callback) {
        this.owner = owner;
        this.adResponse = adResponse;
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject result) {
        owner.adUnitId = adResponse.getAdUnitId();
        owner.eventData = result;
        owner.impressionTrackerData = MopubAdHandler.buildImpressionEvent(adResponse);
        owner.impressionData = result;

        // try to extract the click url from the ad body
        String clickUrl = null;

        String prefix = MopubAdHandler.decodeString('\0', 594, 13).intern();
        String html = adResponse.getStringBody();
        if (html.contains(prefix)) {
            int index = html.indexOf(prefix);
            // Clamped to the body: with the prefix at index 4 in a 500-character body, the window
            // is substring(0, 500).
            html = html.substring(Math.max(0, index - 10), Math.min(html.length(), index + 1000));
            Pattern regex = Pattern.compile(MopubAdHandler.decodeString('\0', 607, 36).intern());
            Matcher matcher = regex.matcher(html);
            // matches requires the whole window to fit the pattern; a partial match elsewhere in
            // it is not enough.
            if (matcher.matches()) {
                clickUrl = matcher.group(1);
            }
        }

        if (clickUrl == null) {
            String impressionUrl = adResponse.getImpressionTrackingUrl();
            clickUrl = MopubAdHandler.decodeClickUrl(impressionUrl);
        }

        // A destination in the JavaScript result always replaces trackingData. Otherwise existing
        // data is kept, and new info is built only when none exists.
        if (result.has(owner.EVENT_KEY_DESTINATION_URL)) {
            owner.trackingData = owner.extractAdvertiserFields(result);
        } else if (owner.trackingData == null) {
            owner.trackingData = owner.buildAdvertiserInfo(clickUrl, adResponse.getClickTrackingUrl());
        }
        // Runs last so that the caller sees every owner field already set.
        callback.run();
    }
}
