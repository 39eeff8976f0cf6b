package com.dralatec.traceback.integrations.facebookan;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

abstract class FacebookNativeAdsIntegration extends AdEventBuilder {

    abstract class AdListenerWrapper implements AdListener {

        private WeakReference<Ad> lastAd;
        AdListener delegate;

        AdListenerWrapper(AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    reportAdClicked(ad);
                }
            }, true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    if (!shouldReport(ad)) {
                        getAgent().sendErrorForIntegration(
                                ImpressionMessageDecoder.decodePairs((byte) 50, "", 33).intern(),
                                ImpressionMessageDecoder.decodePairs((byte) 111, "", 58).intern(),
                                ImpressionMessageDecoder.decodePairs((byte) 77, "", 8).intern(),
                                null);
                        ImpressionMessageDecoder.state = (ImpressionMessageDecoder.toggle + 61) % 128;
                        return;
                    }
                    if (lastAd != null) {
                        ImpressionMessageDecoder.state = (ImpressionMessageDecoder.toggle + 97) % 128;
                        if (lastAd.get() == ad) {
                            return;
                        }
                    }
                    lastAd = new WeakReference<>(ad);
                    reportAdDisplayed(ad);
                }
            });
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        public abstract boolean shouldReport(Ad ad);
    }

    // Counters used for branch selection
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static long decodeKey = 2939255893703926609L;
    private static char[] encodedChars = {};

    static List<String> getTrackedFieldNames() {

        flowToggle = (flowState + 47) % 128;

        List<String> fieldNames = Arrays.asList(decode('\0', 147, 17).intern());
        int step = flowState + 35;
        flowToggle = step % 128;
        if (step % 2 == 0) {
            ((FacebookNativeAdsIntegration) null).baseHashCode();
        }

        return fieldNames;
    }

    /* Constructor */

    FacebookNativeAdsIntegration(DralatecConnector connector) {
        super(connector);
    }

    /* Private Methods */

    private JSONObject createAdInfo(Ad ad) {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            adInfo.put(decode('\0', 114, 4).intern(), ad.getClass().getSimpleName());
            flowToggle = (flowState + 43) % 128;
        }
        catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u897e', 26, 33).intern(),
                    decode('\0', 118, 29).intern(), decode('\0', 87, 8).intern(), e);
        }

        int step = flowToggle + 23;
        flowState = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return adInfo;
    }

    private JSONObject buildAdEvent(Ad ad) {

        int step = flowToggle + 119;
        flowState = step % 128;

        JSONObject adInfo = createAdInfo(ad);
        eventCache.remove(adInfo.optString(EVENT_KEY_AD_HASH));
        String destinationUrl = findDestinationUrl(ad);
        if (step % 2 != 0) {
            int guard = 83 / 0;
        }
        if (destinationUrl == null) {
            return null;
        }

        step = flowToggle + 93;
        flowState = step % 128;

        try {
            adInfo.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            boolean hasReferrer = step % 2 != 0
                    ? destinationUrl.startsWith(decode('\u7fc1', 1, 37).intern())
                    : destinationUrl.startsWith(decode('\u7fc1', 0, 17).intern());
            if (hasReferrer) {
                String finalUrl = URLDecoder.decode(
                        getAgent().getQueryParameter(destinationUrl, decode('\u9e11', 17, 4).intern()),
                        decode('\ud4dc', 21, 5).intern());
                adInfo.put(EVENT_KEY_FINAL_URL, finalUrl);
            }
        }
        catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u897e', 26, 33).intern(),
                    decode('\u5c7f', 59, 28).intern(), decode('\0', 87, 8).intern(), e);
        }

        eventCache.put(adInfo.optString(EVENT_KEY_AD_HASH), adInfo);
        return adInfo;

    }

    private String findDestinationUrl(Ad ad) {

        flowToggle = (flowState + 11) % 128;

        if (ad != null) {
            try {
                ObjectField urlObj = getAgent().getObjectField(ad,
                        new UriFieldChecker(),
                        new FieldGetter() {
                            @Override
                            public final Field[] get(Object object) {
                                return getAgent().getFields(object, true);
                            }
                        },
                        Arrays.asList(decode('\0', 147, 17).intern()), 3);

                if (urlObj == null) {
                    return null;
                }
                flowState = (flowToggle + 83) % 128;

                String url = ((Uri) urlObj.getValue()).toString();

                flowState = (flowToggle + 35) % 128;

                return url;
            }
            catch (Exception e) {
                getAgent().sendErrorForIntegration(decode('\u897e', 26, 33).intern(),
                        decode('\0', 95, 19).intern(), decode('\0', 87, 8).intern(), e);
            }
        }
        return null;

    }

    private void reportAdClicked(Ad ad) {
        flowToggle = (flowState + 97) % 128;

        JSONObject adInfo = createAdInfo(ad);
        getAgent().copyJSONEntries(adInfo, eventCache.get(adInfo.optString(EVENT_KEY_AD_HASH)));
        sendEvent(EVENT_AD_CLICKED, putAdFields(adInfo, Advertising.AdType.NATIVE, ad.getPlacementId()));

        flowToggle = (flowState + 99) % 128;
    }

    private void reportAdDisplayed(Ad ad) {
        flowToggle = (flowState + 97) % 128;

        JSONObject adInfo = createAdInfo(ad);
        getAgent().copyJSONEntries(adInfo, buildAdEvent(ad));
        sendEvent(EVENT_AD_DISPLAYED, putAdFields(adInfo, Advertising.AdType.NATIVE, ad.getPlacementId()));

        int step = flowToggle + 35;
        flowState = step % 128;
        if (step % 2 != 0) {
            int guard = 94 / 0;
        }
    }

    // Decodes a string stored at the given offset of encodedChars
    private static String decode(char key, int offset, int length) {
        flowToggle = (flowState + 17) % 128;

        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int step = flowToggle + 103;
            flowState = step % 128;
            if (step % 2 != 0) {
                chars[i] = (char) ((encodedChars[offset << i] + i * decodeKey) % key);
                i += 92;
            } else {
                chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
                i++;
            }
        }
        return new String(chars);
    }

    private int baseHashCode() {
        return super.hashCode();
    }

    // Accepts Uri fields whose value starts with the expected prefix
    private static final class UriFieldChecker implements ObjectFieldChecker {
        private static int state = 0;
        private static int toggle = 1;
        private static char[] encodedChars = {};

        @Override
        public final boolean check(ObjectField objectField) throws UnsupportedEncodingException {
            state = (toggle + 43) % 128;

            if (objectField.getField().getType().equals(Uri.class)) {
                Uri fieldValue = (Uri) objectField.getValue();
                if (fieldValue != null
                        && fieldValue.toString().startsWith(decodeMasked(new int[]{}, false, "").intern())) {
                    state = (toggle + 27) % 128;
                    return true;
                }
            }

            toggle = (state + 97) % 128;
            return false;
        }

        private static String decodeMasked(int[] params, boolean reverse, String mask)
                throws UnsupportedEncodingException {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];

            char[] source = new char[length];
            System.arraycopy(encodedChars, offset, source, 0, length);

            char[] chars;
            if (maskBytes != null) {
                chars = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    if (maskBytes[i] == 1) {
                        chars[i] = (char) ((source[i] << 1) + 1 - previous);
                    } else {
                        chars[i] = (char) ((source[i] << 1) - previous);
                    }
                    previous = chars[i];
                }
            } else {
                chars = source;
            }

            if (rotation > 0) {
                int step = state + 47;
                toggle = step % 128;
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                if (step % 2 == 0) {
                    System.arraycopy(copy, 1, chars, length >> rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length >>> rotation);
                } else {
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
            }

            char[] result;
            if (reverse) {
                state = (toggle + 95) % 128;
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = chars[length - i - 1];
                }
            } else {
                result = chars;
            }

            if (subtract > 0) {
                toggle = (state + 107) % 128;
                for (int i = 0; i < length; i++) {
                    result[i] -= params[2];
                }
            }
            return new String(result);
        }
    }

    // Decodes the texts of the impression error report
    private static final class ImpressionMessageDecoder {
        private static int state = 0;
        private static int toggle = 1;
        private static char[] alphabet = {};
        private static char gridSize = '\u0006';

        static String decodePairs(byte shift, String encoded, int length) {
            char[] input = null;
            if (encoded != null) {
                int step = toggle + 3;
                state = step % 128;
                input = encoded.toCharArray();
                if (step % 2 != 0) {
                    int nullLength = ((Object[]) null).length;
                }
            }

            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (input[length] - shift);
                state = (toggle + 37) % 128;
            }

            if (length > 1) {
                state = (toggle + 111) % 128;
                for (int i = 0; i < length; i += 2) {
                    char first = input[i];
                    char second = input[i + 1];
                    if (first == second) {
                        int step = state + 83;
                        toggle = step % 128;
                        if (step % 2 == 0) {
                            output[i] = (char) (first + shift);
                            output[i * 1] = (char) (second % shift);
                        } else {
                            output[i] = (char) (first - shift);
                            output[i + 1] = (char) (second - shift);
                        }
                    } else {
                        int firstColumn = IntArithmetic.divide(first, gridSize);
                        int firstRow = IntArithmetic.remainder(first, gridSize);
                        int secondColumn = IntArithmetic.divide(second, gridSize);
                        int secondRow = IntArithmetic.remainder(second, gridSize);
                        if (firstRow == secondRow) {
                            state = (toggle + 113) % 128;
                            int shiftedFirst = IntArithmetic.wrapIndex(firstColumn, gridSize);
                            int shiftedSecond = IntArithmetic.wrapIndex(secondColumn, gridSize);
                            output[i] = alphabet[IntArithmetic.multiplyAdd(shiftedFirst, firstRow, gridSize)];
                            output[i + 1] = alphabet[IntArithmetic.multiplyAdd(shiftedSecond, secondRow, gridSize)];
                        } else if (firstColumn == secondColumn) {
                            toggle = (state + 111) % 128;
                            int shiftedFirst = IntArithmetic.wrapIndex(firstRow, gridSize);
                            int shiftedSecond = IntArithmetic.wrapIndex(secondRow, gridSize);
                            output[i] = alphabet[IntArithmetic.multiplyAdd(firstColumn, shiftedFirst, gridSize)];
                            output[i + 1] = alphabet[IntArithmetic.multiplyAdd(secondColumn, shiftedSecond, gridSize)];
                        } else {
                            output[i] = alphabet[IntArithmetic.multiplyAdd(firstColumn, secondRow, gridSize)];
                            output[i + 1] = alphabet[IntArithmetic.multiplyAdd(secondColumn, firstRow, gridSize)];
                        }
                    }
                }
            }
            return new String(output);
        }
    }
}
