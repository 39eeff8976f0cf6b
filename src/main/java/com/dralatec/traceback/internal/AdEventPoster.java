/*
 * Builds JSON payloads describing an ad object and hands them to LocalEventManager.post under
 * event names taken from StringTable. Each public method only picks the event name or names.
 * buildAdJson supplies the hash, type and source fields, and buildAdJsonWithSource adds the
 * provider and advertiser id type to a fresh base object. Values that are not plain literals come
 * from unscramble, which reads through the static table and the charShift and flag fields shared
 * by every call.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventPoster {
    /**
     * Selects the branch in unscramble: while true, only the bytes from encodedBytes are used and
     * the other two inputs are ignored.
     */
    private static boolean useByteInput = true;

    /**
     * Consulted only when useByteInput is false: true reads the chars of encoded, false reads the
     * int list.
     */
    private static boolean useCharInput = true;
    /**
     * Subtracted from each table entry that unscramble looks up.
     */
    private static int charShift = 193;

    private static char[] table = {};
    private Context context;

    public AdEventPoster(Context context) {
        this.context = context;
    }

    /**
     * Posts two events for one ad: the first carries hash, type and source, and the second also
     * carries provider and advertiser id type. Each build creates its own JSONObject, so the two
     * posts do not share a payload.
     */
    public final void postAdEvents(Object adObj, Advertising.AdType adType, String adProvider) {
        LocalEventManager.post(context, StringTable.adEvent, buildAdJson(adObj, adType));
        LocalEventManager.post(context, StringTable.adProviderEvent, buildAdJsonWithSource(adObj, adType, adProvider));
    }

    public final void postAdEventWithSource(Object adObj, Advertising.AdType adType, String adProvider) {
        LocalEventManager.post(context, StringTable.sourceEvent, buildAdJsonWithSource(adObj, adType, adProvider));
    }

    public final void postAdEventWithDetail(Object adObj, Advertising.AdType adType, String adProvider) {
        LocalEventManager.post(context, StringTable.detailEvent, buildAdJsonWithSource(adObj, adType, adProvider));
    }

    private static JSONObject buildAdJson(Object adObj, Advertising.AdType adType) {
        JSONObject jsonObject = new JSONObject();

        try {
            // The hash is written as lowercase hex, e.g. hashCode 255 becomes "ff"; a null adObj
            // throws NullPointerException here, which the JSONException catch does not handle.
            jsonObject.put(StringTable.adHashKey, Integer.toHexString(adObj.hashCode()));

            Integer value;
            // With a null adType the value stays null, and JSONObject.put with a null value
            // removes the key, so the type field is then absent.
            if (adType != null) {
                value = adType.getValue();
            } else {
                value = null;
            }

            jsonObject.put(StringTable.adTypeKey, value);
            jsonObject.put(StringTable.sourceKey, unscramble(null, "", null, 127).intern());
        } catch (JSONException e) {
            LogUtils.LogError(unscramble(null, "", null, 127).intern(), unscramble(null, "", null, 127).intern(), e);
        }

        return jsonObject;
    }

    private static JSONObject buildAdJsonWithSource(Object adObj, Advertising.AdType adType, String adProvider) {
        // Starts from a newly built base object, so the provider fields are added after hash, type
        // and source.
        JSONObject jsonObject = buildAdJson(adObj, adType);

        try {
            // A null adProvider removes the key rather than storing JSON null.
            jsonObject.put(StringTable.providerKey, adProvider);
            // These events always report the PACKAGE_NAME advertiser id type.
            jsonObject.put(StringTable.advertiserIdTypeKey, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(unscramble(null, "", null, 127).intern(), unscramble(null, "", null, 127).intern(), e);
        }

        return jsonObject;
    }

    // Maps each code, read back to front, through the lookup table.
    private static String unscramble(String encoded, String encodedBytes, int[] list, int shift) {
        try {
            // Encoding by the named charset can throw UnsupportedEncodingException, which the
            // catch below rethrows unchecked.
            byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("") : null;
            char[] input = encoded != null ? encoded.toCharArray() : null;

            char[] alphabet = table;

            int modifier = charShift;

            if (useByteInput) {
                int size = bytes.length;

                char[] output = new char[size];

                for (int i = 0; i < size; i++) {
                    // Byte codes are offset by adding shift, so with shift 127 a byte of -127
                    // reads table index 0; the looked-up char is then lowered by charShift.
                    output[i] = (char) (alphabet[bytes[size - 1 - i] + shift] - modifier);
                }

                return new String(output);
            }

            if (!useCharInput) {
                char[] output = new char[list.length];

                for (int i = 0; i < output.length; i++) {
                    // Unlike the byte branch, shift is subtracted from each int code before the
                    // lookup.
                    output[i] = (char) (alphabet[list[output.length - 1 - i] - shift] - modifier);
                }

                return new String(output);
            } else {
                char[] output = new char[input.length];

                for (int i = 0; i < output.length; i++) {
                    // Same reversal on char codes: for a 3-char input, output[0] comes from
                    // input[2].
                    output[i] = (char) (alphabet[input[output.length - 1 - i] - shift] - modifier);
                }

                return new String(output);
            }
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
