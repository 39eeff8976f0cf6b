/*
 * Handles the result delivered for a banner click and turns it into one analytics event. It merges
 * the click-time event data, the banner ad type, the ad unit id and the result into one payload.
 * The event it sends depends on the click URL and on the owner's clickedAds map, which
 * DisplayListener sets to false for each displayed ad hash. A click URL with the expected prefix
 * marks the hash clicked and sends ad-clicked. Otherwise, a hash already marked true sends
 * click-extra, and every other case sends ad-clicked.
 */
package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class ClickListener implements JsonResultListener {

    /**
     * Static counters shared by onResult and decodeString. Each update keeps them in 0..127, and
     * they feed only the parity checks that pick a branch.
     */
    private static int branchCounterA = 0;

    private static int branchCounterB = 1;

    /**
     * Characters that decodeString indexes as a grid whose row width is gridSize.
     */
    private static char[] cipherTable = {};

    private static char gridSize = 4;


    private MoPubBannerIntegration owner;
    private JSONObject eventData;
    private AdResponse response;
    private WebView view;

    /**
     * Keeps the click-time event data, ad response and view so onResult can build the payload and
     * ad hash when the result arrives.
     */
    ClickListener(MoPubBannerIntegration moPubBannerIntegration, JSONObject data, AdResponse response, WebView view) {
        this.owner = moPubBannerIntegration;
        this.eventData = data;
        this.response = response;
        this.view = view;
    }

    @Override
    public void onResult(JSONObject data) {
        String clickUrl;
        // Enrichment comes first so every event sent below carries the banner type, ad unit id and
        // result data.
        JSONObject newData = owner.enrichEvent(eventData, Advertising.AdType.BANNER, response.getAdUnitId(), data);

        clickUrl = eventData.optString(owner.EVENT_KEY_CLICK_URL);

        String hash = owner.getAdHash(eventData, view);
        // A missing or empty click URL skips the prefix test and goes straight to the clickedAds
        // check.
        switch (TextUtils.isEmpty(clickUrl) ? (char) 0 : '3') {
            case 0:
                break;
            default:
                // Only a URL that starts with the decoded prefix reaches the '\t' case. Any other
                // URL matches no case and falls through to the clickedAds check.
                switch (!clickUrl.startsWith(decodeString(14, "", (byte) 2).intern()) ? (char) 1 : '\t') {
                    case '\t':
                        int i = branchCounterA + 115;
                        branchCounterB = i % 128;
                        // This is the only place that stores true for a hash, which lets a later
                        // non-prefixed click on the same hash be reported as click-extra.
                        owner.getClickedAds().put(hash, true);

                        JSONObject targetData = owner.eventCache.get(hash);
                        if (targetData != null) {
                            owner.getAgent().copyJSONEntries(newData, targetData);
                        }
                        owner.sendEvent(owner.EVENT_AD_CLICKED, newData);
                        return;
                }
        }
        // A hash never recorded (null) matches no case, and a recorded false breaks out, so both
        // end in the ad-clicked send at the bottom. For example, the first prefixed click on a
        // displayed ad sends ad-clicked and stores true, and a following non-prefixed click on
        // that hash then sends click-extra.
        switch (owner.getClickedAds().get(hash) == null ? '\t' : (char) 0) {

            case 0:
                switch (owner.getClickedAds().get(hash) ? (char) 1 : '\r') {
                    case '\r':
                        break;
                    case 1:
                        int i = branchCounterA + 59;
                        branchCounterB = i % 128;
                        if (i % 2 == 0) {
                            owner.sendEvent(owner.EVENT_CLICK_EXTRA, newData);
                            ((ClickListener) null).hashCode();
                            return;
                        }
                        owner.sendEvent(owner.EVENT_CLICK_EXTRA, newData);
                        return;
                }
        }

        switch (owner.eventCache.get(hash) != null ? 1 : 3) {
            case 1:
                owner.getAgent().copyJSONEntries(newData, owner.eventCache.get(hash));
        }
        owner.sendEvent(owner.EVENT_AD_CLICKED, newData);
    }

    // Decodes an encrypted string literal by character pairs over the table.
    private static String decodeString(int length, String encoded, byte shift) {
        char[] source;
        int counter = branchCounterB + 113;
        branchCounterA = counter % 128;
        if (encoded != null) {
            source = encoded.toCharArray();
        } else {
            source = null;
        }
        char[] table = cipherTable;
        char size = gridSize;
        char[] result = new char[length];
        // An odd length decodes its last character on its own; on the decrement branch that
        // character is the source character minus shift, leaving an even count for the pair loop.
        if (length % 2 != 0) {
            counter = branchCounterA + 49;
            branchCounterB = counter % 128;
            if (counter % 2 == 0) {
                length += 8;
                result[length] = (char) (source[length] * shift);
            } else {
                length--;
                result[length] = (char) (source[length] - shift);
            }
        }

        if (length > 1) {
            // Each pair maps to grid cells through IntMath.divide and IntMath.remainder by the
            // grid size. For cells in the same column, both rows go through IntMath.wrapDecrement;
            // for the same row, both columns do; otherwise the two cells trade columns.
            for (int pos = 0; pos < length; pos += 2) {
                char first = source[pos];
                char second = source[pos + 1];
                if (first != second) {
                    int firstRow = IntMath.divide(first, size);
                    int firstColumn = IntMath.remainder(first, size);
                    int secondRow = IntMath.divide(second, size);
                    int secondColumn = IntMath.remainder(second, size);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = IntMath.wrapDecrement(firstRow, size);
                        int nextSecondRow = IntMath.wrapDecrement(secondRow, size);
                        result[pos] = table[IntMath.multiplyAdd(nextFirstRow, firstColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(nextSecondRow, secondColumn, size)];
                    } else if (firstRow == secondRow) {
                        int nextFirstColumn = IntMath.wrapDecrement(firstColumn, size);
                        int nextSecondColumn = IntMath.wrapDecrement(secondColumn, size);
                        result[pos] = table[IntMath.multiplyAdd(firstRow, nextFirstColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(secondRow, nextSecondColumn, size)];
                    } else {
                        result[pos] = table[IntMath.multiplyAdd(firstRow, secondColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, size)];
                    }
                } else {
                    // A doubled character has no grid move, so both characters are offset by shift
                    // instead.
                    int step = branchCounterA + 33;
                    branchCounterB = step % 128;
                    if (step % 2 == 0) {
                        result[pos] = (char) (first + shift);
                        result[pos * 1] = (char) (second >>> shift);
                    } else {
                        result[pos] = (char) (first - shift);
                        result[pos + 1] = (char) (second - shift);
                    }
                }
            }
        }

        String decoded = new String(result);
        counter = branchCounterB + 23;
        branchCounterA = counter % 128;
        if (counter % 2 != 0) {
            ((ClickListener) null).hashCode();
        }
        return decoded;
    }
}
