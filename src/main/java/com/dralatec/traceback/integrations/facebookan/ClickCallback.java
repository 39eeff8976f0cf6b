package com.dralatec.traceback.integrations.facebookan;

import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a callback to manage click queries.
 */
final class ClickCallback extends CallbackSafeRunnable {

    private static char[] GRID_CHARS = {};
    private static char GRID_SIZE = '\u0002';

    private FacebookBannerIntegration.WrappedAdListener listener;

    ClickCallback(FacebookBannerIntegration.WrappedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        WebView source = listener.webViewRef.get();
        if (source != null) {
            String viewId = Integer.toHexString(source.hashCode());
            // See if we need to send a click event
            if (!listener.integration().clickedHashes.contains(viewId)) {
                String clickUrl = listener.integration().clickUrls.get(viewId);
                if (!FacebookBannerIntegration.isDirectUrl(clickUrl)) {
                    // in the case of banners, if a click is not a direct AdUrl then we send the event ..
                    JSONObject enriched = listener.integration().getAgent().copyJSONObject(listener
                            .integration().displayedObjects.get(viewId));
                    // ... after enriching the event with click data.
                    try {
                        enriched.put(listener.integration().EVENT_KEY_CLICK_SOURCE, decode(2, (byte) 126, "").intern());
                        enriched.put(listener.integration().EVENT_KEY_CLICK_URL, listener.integration().clickUrls.get(viewId));
                    } catch (JSONException ignored) {
                        // We skip it
                    }
                    if (listener.integration().eventCache.get(enriched.optString(listener.integration().EVENT_KEY_AD_HASH)) != null) {
                        listener.integration().getAgent().copyJSONEntries(enriched, listener
                                .integration().eventCache.get(enriched.optString(listener.integration().EVENT_KEY_AD_HASH)));
                    }
                    listener.integration().sendEvent(listener.integration().EVENT_AD_CLICKED,
                            listener.integration().putAdFields(enriched, Advertising.AdType.BANNER, listener.integration()
                                    .getPlacementIdOf(source)));
                } else {
                    listener.integration().clickUrls.remove(viewId);
                }
            }
        }
    }

    /**
     * Decodes an obfuscated string constant, two characters at a time through a character grid.
     */
    private static String decode(int length, byte shift, String encoded) {
        char[] source = encoded == null ? null : encoded.toCharArray();
        char[] table = GRID_CHARS;
        char size = GRID_SIZE;
        char[] result = new char[length];
        // An odd trailing character is only shifted
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = source[index];
                char second = source[index + 1];
                if (first == second) {
                    result[index] = (char) (first - shift);
                    result[index + 1] = (char) (second - shift);
                } else {
                    int firstColumn = IntArithmetic.divide(first, size);
                    int firstRow = IntArithmetic.remainder(first, size);
                    int secondColumn = IntArithmetic.divide(second, size);
                    int secondRow = IntArithmetic.remainder(second, size);
                    if (firstRow == secondRow) {
                        int shiftedFirstColumn = IntArithmetic.wrapIndex(firstColumn, size);
                        int shiftedSecondColumn = IntArithmetic.wrapIndex(secondColumn, size);
                        result[index] = table[IntArithmetic.multiplyAdd(shiftedFirstColumn, firstRow, size)];
                        result[index + 1] = table[IntArithmetic.multiplyAdd(shiftedSecondColumn, secondRow, size)];
                    } else if (firstColumn == secondColumn) {
                        int shiftedFirstRow = IntArithmetic.wrapIndex(firstRow, size);
                        int shiftedSecondRow = IntArithmetic.wrapIndex(secondRow, size);
                        result[index] = table[IntArithmetic.multiplyAdd(firstColumn, shiftedFirstRow, size)];
                        result[index + 1] = table[IntArithmetic.multiplyAdd(secondColumn, shiftedSecondRow, size)];
                    } else {
                        result[index] = table[IntArithmetic.multiplyAdd(firstColumn, secondRow, size)];
                        result[index + 1] = table[IntArithmetic.multiplyAdd(secondColumn, firstRow, size)];
                    }
                }
            }
        }
        return new String(result);
    }
}
