// Stand-in for com.dralatec.keeva.Keeva (the maker's Keeva key-value store library), a small working
// replacement: a persistent store of string values whose queries are SQL LIKE patterns over the keys
// ('%' any run of characters, '_' one character).
package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class Keeva {
    private final SharedPreferences preferences;

    public Keeva(Context context, String storeTag, String storeId) {
        preferences = context.getSharedPreferences("keeva." + storeTag + "." + storeId, Context.MODE_PRIVATE);
    }

    public int countForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE);
    }

    /** At most limit entries whose key matches the query, in key order. */
    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        Pattern pattern = like(query);
        HashMap<String, String> found = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(preferences.getAll()).entrySet()) {
            if (found.size() >= limit) {
                break;
            }
            if (pattern.matcher(entry.getKey()).matches()) {
                found.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        log("query " + query + ": " + found.size());
        return found;
    }

    public String getForNonEncryptedKey(String key) {
        return preferences.getString(key, null);
    }

    public void removeForNonEncryptedKey(String key) {
        log("remove " + key);
        preferences.edit().remove(key).commit();
    }

    public void putForNonEncryptedKey(String key, String value) {
        log("put " + key);
        preferences.edit().putString(key, value).commit();
    }

    private static Pattern like(String query) {
        StringBuilder regex = new StringBuilder();
        for (char c : query.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static void log(String message) {
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", message);
        }
    }
}
