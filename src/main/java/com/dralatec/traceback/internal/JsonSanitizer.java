package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.facebookan.CharPermuter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSanitizer {

    // control-flow state, updated on every call
    private static int branchCounter = 0;
    private static int branchOffset = 1;
    private static long xorKey = 6047693640100042775L;

    public static JSONObject copyJson(JSONObject origin) {
        branchCounter = (branchOffset + 113) % 128;
        if ((branchCounter % 2 != 0)) {
        }
        JSONObject copy = cloneJson(origin, false);
        branchCounter = (branchOffset + 3) % 128;
        if (branchCounter % 2 != 0) {
            ((JsonSanitizer) null).superHashCode();
        }
        return copy;
    }

    public static JSONObject cloneJson(JSONObject origin, boolean removeFiltered) {
        branchCounter = (branchOffset + 85) % 128;
        if (branchCounter % 2 != 0) {
            int unused = 98 / 0;
        }
        if ((origin != null)) {
            try {
                JSONObject copy = new JSONObject(origin.toString());
                if (!removeFiltered) {
                    return copy;
                }
                branchOffset = (branchCounter + 65) % 128;
                switch (branchOffset % 2 != 0 ? 'V' : 'H') {
                    case 'V':
                        copy.remove(Constants.FILTERED_KEY);
                        return copy;
                    default:
                        copy.remove(Constants.FILTERED_KEY);
                        int length = ((Object[]) null).length;
                        return copy;
                }
            } catch (JSONException e) {
                // falls back to an empty object below
            }
        }
        return new JSONObject();
    }

    public static JSONObject mergeJson(JSONObject target, JSONObject source) {
        branchOffset = (branchCounter + 65) % 128;
        if (branchOffset % 2 == 0) {
        }
        JSONObject merged = mergeJsonFiltered(target, source, false);
        branchOffset = (branchCounter + 115) % 128;
        if (branchOffset % 2 == 0) {
            int unused = 74 / 0;
        }
        return merged;
    }

    public static JSONObject mergeJsonFiltered(JSONObject target, JSONObject source, boolean removeFiltered) {
        branchCounter = (branchOffset + 59) % 128;
        if (branchCounter % 2 != 0) {
        }
        if (source != null) {
            Iterator keys;
            branchOffset = (branchCounter + 89) % 128;
            switch (branchOffset % 2 != 0 ? '@' : 'R') {
                case '@':
                    keys = source.keys();
                    break;
                default:
                    keys = source.keys();
                    int length = ((Object[]) null).length;
                    break;
            }
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    target.put(key, source.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
                }
            }
            if (!removeFiltered) {
                return target;
            }
            branchCounter = (branchOffset + 105) % 128;
            if (branchCounter % 2 != 0) {
            }
            target.remove(Constants.FILTERED_KEY);
            return target;
        }
        return target;
    }

    public static List<String> readStringList(JSONObject jsonObject, String key, List<String> list) {
        branchOffset = (branchCounter + 87) % 128;
        if (branchOffset % 2 == 0) {
        }
        JSONArray array = jsonObject.optJSONArray(key);
        switch (array == null ? '\u0019' : 'A') {
            case 'A':
                if ((array != null)) {
                    list = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    branchCounter = (branchOffset + 83) % 128;
                    if (branchCounter % 2 != 0) {
                    }
                    break;
                }
                list = null;
                break;
        }
        return list;
    }

    public static void truncateStrings(JSONObject jsonObject, int maxLength) {
        try {
            JSONArray names = jsonObject.names();
            if (names == null) {
                return;
            }
            branchCounter = (branchOffset + 41) % 128;
            for (int i = 0; i < names.length(); i++) {
                branchCounter = (branchOffset + 33) % 128;
                String name = names.optString(i);
                String truncated = truncateValue(jsonObject.opt(name), maxLength);
                if ((truncated != null)) {
                    branchCounter = (branchOffset + 61) % 128;
                    switch (truncated.equals("") ? 'P' : 'X') {
                        case 'X':
                            break;
                        default:
                            truncated = null;
                            break;
                    }
                    jsonObject.put(name, truncated);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
        }
    }

    private static void truncateArrayStrings(JSONArray jsonArray, int maxLength) throws JSONException {
        branchCounter = (branchOffset + 1) % 128;
        if (branchCounter % 2 != 0) {
        }
        int i = 0;
        while (i < jsonArray.length()) {
            Object opt = jsonArray.opt(i);
            String value = truncateValue(opt, maxLength);
            switch (value != null ? ')' : '\u0001') {
                case '\u0001':
                    break;
                default:
                    jsonArray.put(i, value);
                    break;
            }
            i++;
            branchCounter = (branchOffset + 63) % 128;
            if (branchCounter % 2 != 0) {
            }
        }
    }

    private static String truncateValue(Object obj, int maxLength) throws JSONException {
        branchCounter = (branchOffset + 109) % 128;
        if (branchCounter % 2 != 0) {
        }
        switch (!(obj instanceof JSONObject) ? '\\' : 'd') {
            case 'd':
                branchOffset = (branchCounter + 43) % 128;
                if (branchOffset % 2 == 0) {
                }
                truncateStrings((JSONObject) obj, maxLength);
                return null;
            default:
                if (obj instanceof JSONArray) {
                    branchCounter = (branchOffset + 61) % 128;
                    if (branchCounter % 2 != 0) {
                    }
                    truncateArrayStrings((JSONArray) obj, maxLength);
                } else if (obj instanceof String) {
                    branchOffset = (branchCounter + 39) % 128;
                    String str = (String) obj;
                    switch (branchOffset % 2 != 0 ? '\r' : '^') {
                        case '^':
                            int length = str.length();
                            ((JsonSanitizer) null).superHashCode();
                            if (length <= maxLength) {
                                return str;
                            }
                            break;
                        default:
                            if (str.length() <= maxLength) {
                                return str;
                            }
                            break;
                    }
                    return new StringBuilder().append(str.substring(0, maxLength)).append(decryptString("").intern()).toString();
                }
                return null;
        }
    }

    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        try {
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, jsonObject.getString(key));
            }
            branchOffset = (branchCounter + 91) % 128;
            if (branchOffset % 2 == 0) {
            }
            branchOffset = (branchCounter + 77) % 128;
            if (branchOffset % 2 == 0) {
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    // decodes an obfuscated string: permutes the chars, then XORs them after the first four
    private static String decryptString(String str) {
        char[] chars;
        branchCounter = (branchOffset + 45) % 128;
        if (str != null) {
            branchCounter = (branchOffset + 117) % 128;
            chars = str.toCharArray();
            branchOffset = (branchCounter + 101) % 128;
        } else {
            chars = null;
        }
        char[] permute = CharPermuter.permuteChars(xorKey, chars);
        for (int i = 4; i < permute.length; i++) {
            permute[i] = (char) ((permute[i] ^ permute[i % 4]) ^ ((i - 4) * xorKey));
        }
        return new String(permute, 4, permute.length - 4);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
