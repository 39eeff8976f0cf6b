package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class ClickListener implements JsonResultListener {

    private static int branchCounterA = 0;

    private static int branchCounterB = 1;

    private static char[] table = {};

    private static char offset = 4;


    private MoPubBannerIntegration owner;
    private JSONObject eventData;
    private AdResponse response;
    private WebView view;

    ClickListener(MoPubBannerIntegration moPubBannerIntegration, JSONObject data, AdResponse response, WebView view) {
        this.owner = moPubBannerIntegration;
        this.eventData = data;
        this.response = response;
        this.view = view;
    }

    @Override
    public void onResult(JSONObject data) {
        String destURL;
        JSONObject newData = owner.enrichEvent(eventData, Advertising.AdType.BANNER, response.getAdUnitId(), data);

        destURL = eventData.optString(owner.EVENT_KEY_CLICK_URL);

        String hash = owner.getAdHash(eventData, view);
        switch (TextUtils.isEmpty(destURL) ? (char) 0 : '3') {
            case 0:
                break;
            default:
                switch (!destURL.startsWith(decodeString(14, "", (byte) 2).intern()) ? (char) 1 : '\t') {
                    case '\t':
                        int i = branchCounterA + 115;
                        branchCounterB = i % 128;
                        owner.getClickedAds().put(hash, true);

                        JSONObject targetData = owner.eventCache.get(hash);
                        if (targetData != null) {
                            owner.getAgent().copyJSONEntries(newData, targetData);
                        }
                        owner.sendEvent(owner.EVENT_AD_CLICKED, newData);
                        return;
                }
        }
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
    private static String decodeString(int i, String str, byte b) {
        char[] cArr;
        int i2 = branchCounterB + 113;
        branchCounterA = i2 % 128;
        if (str != null) {
            cArr = str.toCharArray();
        } else {
            cArr = (char[]) null;
        }
        char[] cArr2 = table;
        char c = offset;
        char[] cArr3 = new char[i];
        if (i % 2 != 0) {
            i2 = branchCounterA + 49;
            branchCounterB = i2 % 128;
            if (i2 % 2 == 0) {
                i += 8;
                cArr3[i] = (char) (cArr[i] * b);
            } else {
                i--;
                cArr3[i] = (char) (cArr[i] - b);
            }
        }

        if (i > 1) {
            for (int i3 = 0; i3 < i; i3 += 2) {
                char c2 = cArr[i3];
                char c3 = cArr[i3 + 1];
                if (c2 != c3) {
                    int divide = IntMath.divide(c2, c);
                    int remainder = IntMath.remainder(c2, c);
                    int divide2 = IntMath.divide(c3, c);
                    int remainder2 = IntMath.remainder(c3, c);
                    if (remainder == remainder2) {
                        int i6 = IntMath.wrapDecrement(divide, c);
                        int i7 = IntMath.wrapDecrement(divide2, c);
                        cArr3[i3] = cArr2[IntMath.multiplyAdd(i6, remainder, c)];
                        cArr3[i3 + 1] = cArr2[IntMath.multiplyAdd(i7, remainder2, c)];
                    } else if (divide == divide2) {
                        int i6 = IntMath.wrapDecrement(remainder, c);
                        int i7 = IntMath.wrapDecrement(remainder2, c);
                        cArr3[i3] = cArr2[IntMath.multiplyAdd(divide, i6, c)];
                        cArr3[i3 + 1] = cArr2[IntMath.multiplyAdd(divide2, i7, c)];
                    } else {
                        cArr3[i3] = cArr2[IntMath.multiplyAdd(divide, remainder2, c)];
                        cArr3[i3 + 1] = cArr2[IntMath.multiplyAdd(divide2, remainder, c)];
                    }
                } else {
                    int i4 = branchCounterA + 33;
                    branchCounterB = i4 % 128;
                    if (i4 % 2 == 0) {
                        cArr3[i3] = (char) (c2 + b);
                        cArr3[i3 * 1] = (char) (c3 >>> b);
                    } else {
                        cArr3[i3] = (char) (c2 - b);
                        cArr3[i3 + 1] = (char) (c3 - b);
                    }
                }
            }
        }

        String str2 = new String(cArr3);
        i2 = branchCounterB + 23;
        branchCounterA = i2 % 128;
        if (i2 % 2 != 0) {
            ((ClickListener) null).hashCode();
        }
        return str2;
    }
}
