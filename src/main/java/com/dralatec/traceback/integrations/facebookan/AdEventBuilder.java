package com.dralatec.traceback.integrations.facebookan;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdEventBuilder extends ConnectorAdListener {
    // Counters that drive the opaque branches below
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static long xorKey = 2975042600853191624L;
    private static char[] keyChars = {};

    Map<String, JSONObject> eventCache = new HashMap<>();

    AdEventBuilder(DralatecConnector connector) {
        super(connector);
    }

    final JSONObject putAdFields(JSONObject jsonObject, Advertising.AdType type,
                                 String placementId) {
        int counter = cursorA + 47;
        cursorB = counter % 128;
        try {
            if (counter % 2 == 0) {
                jsonObject.put(decodeString('\uD92F', 0, 107).intern(), placementId);
            } else {
                jsonObject.put(decodeString('\uD92F', 0, 11).intern(), placementId);
            }
            Integer adTypeValue = type != null ? type.getValue() : null;
            jsonObject.put(EVENT_KEY_AD_TYPE, adTypeValue);
            jsonObject.put(EVENT_KEY_INTEGRATION, this.getConnector().getConnectorName());
            jsonObject.put(EVENT_KEY_IV, decodeString('\u73BD', 11, 5).intern());
            jsonObject.put(EVENT_KEY_SIV, this.getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\000', 16, 25).intern(), decodeString('\uC52B', 41, 27).intern() + e.getLocalizedMessage());
        }
        counter = cursorA + 93;
        cursorB = counter % 128;
        if (counter % 2 == 0) {
            ((AdEventBuilder) null).hashCode();
        }
        return jsonObject;
    }

    static boolean isValidAdUrl(String url) {
        int counter = cursorB + 91;
        cursorA = counter % 128;
        if (counter % 2 != 0) {
            boolean isUrlEmpty = TextUtils.isEmpty(url);
            int crash = 75 / 0;
            if (isUrlEmpty) {
                return false;
            }
        } else if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (!url.startsWith(decodeString('\u4C0F', 68, 12).intern()) && !url.startsWith(decodeString('\u0000', 80, 16).intern())) {
            return false;
        }

        if (!AdEventBuilder.isDirectUrl(url)) {
            cursorB = (cursorA + 15) % 128;
            return true;
        }

        return false;
    }

    static boolean isDirectUrl(String url) {
        boolean result = false;

        try {
            url = URLDecoder.decode(url, decodeString('\u7049', 96, 5).intern());
        } catch (Exception e) {
            // keep the undecoded value
        }

        if (!TextUtils.isEmpty(url)) {
            cursorA = (cursorB + 13) % 128;
            if (!url.startsWith(decodeString('\u0000', 101, 58).intern())) {
                int counter = cursorB + 99;
                cursorA = counter % 128;
                boolean matches = counter % 2 != 0
                        ? url.startsWith(decodeString('\u6F65', 12082, 29).intern())
                        : url.startsWith(decodeString('\u6F65', 159, 59).intern());
                if (!matches) {
                    return result;
                }
            }
            int counter = cursorB + 29;
            cursorA = counter % 128;
            if (counter % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            result = true;
        }
        return result;
    }

    final String findAdIdentifier(Object adObject) {
        ObjectField objectField = this.getAgent().getObjectField(adObject, new ObjectFieldChecker() {
            @Override
            public final boolean check(ObjectField field) {
                return field.getValue() != null && extractAdString(field.getValue()) != null;
            }
        }, new FieldGetter() {
            @Override
            public final Field[] get(Object target) {
                return target.getClass().getDeclaredFields();
            }
        }, Arrays.asList(decodeString('\u13C5', 218, 13).intern()), 4);

        if (objectField == null) {
            int counter = cursorA + 53;
            cursorB = counter % 128;
            if (counter % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return null;
        }

        int counter = cursorA + 41;
        cursorB = counter % 128;
        String identifier = this.extractAdString(objectField.getValue());
        if (counter % 2 == 0) {
            int crash = 24 / 0;
        }
        return identifier;
    }

    private String extractAdString(Object candidate) {
        int counter = cursorA + 15;
        cursorB = counter % 128;
        String pattern;
        if (counter % 2 == 0) {
            pattern = decodeString('\u4D2D', 28906, 23).intern();
        } else {
            pattern = decodeString('\u4D2D', 231, 12).intern();
        }

        try {
            if (!DisplayAdController.class.isInstance(candidate)) {
                return null;
            }
            return this.getAgent().getFirstString(candidate, pattern);
        } catch (NoClassDefFoundError e) {
            // Ad SDK class unavailable; fall back to matching the value itself
        }

        if (String.class.isInstance(candidate)) {
            String text = (String) candidate;
            if (Pattern.compile(pattern).matcher(text).matches()) {
                cursorA = (cursorB + 111) % 128;
                return text;
            }
        }
        return null;
    }

    private static String decodeString(char seed, int offset, int length) {
        int counter = cursorA + 51;
        cursorB = counter % 128;
        char[] chars = new char[length];
        int index = counter % 2 == 0 ? 1 : 0;

        while (index < length) {
            chars[index] = (char) (keyChars[offset + index] ^ index * xorKey ^ seed);
            index++;
            cursorB = (cursorA + 47) % 128;
        }
        return new String(chars);
    }
}
