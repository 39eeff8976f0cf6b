/*
 * Gathers facts about the host app into a JSON object and answers two environment questions.
 * addPackageInfo fills a caller-supplied JSONObject from the Context and its PackageManager,
 * hasPermission asks the Context whether a permission is granted, and detectStore probes for
 * classes with Class.forName to choose a label string. Every key, log message and returned label
 * comes from decodeChars reading the shared decodeTable. Each method also rewrites the static
 * branchCounter and branchOffset fields, so all calls share that state.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageInfoCollector {

    // control-flow state, updated on every call
    private static int branchCounter = 0;
    private static int branchOffset = 1;
    private static long xorKey = -8450111385688300221L;
    /**
     * Source chars for decodeChars; a call reads length entries starting at index, so index plus
     * length must stay within the table.
     */
    private static char[] decodeTable = {};

    public static boolean hasPermission(Context context, String permission) {
        branchCounter = (branchOffset + 69) % 128;
        if (branchCounter % 2 != 0) {
        }
        // checkCallingOrSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when
        // either the calling process or this app holds the permission; any other result falls
        // through to false.
        if (context.checkCallingOrSelfPermission(permission) == 0) {
            return true;
        }
        branchCounter = (branchOffset + 9) % 128;
        if (branchCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return false;
    }

    public static void addPackageInfo(Context context, JSONObject info) {
        branchOffset = (branchCounter + 41) % 128;
        if (branchOffset % 2 == 0) {
        }
        // One log tag shared by every error and debug message this method writes.
        String tag = decodeChars('\uda65', 15, 2).intern();
        String packageName = context.getPackageName();
        // Each put has its own try, so a failing step is logged and the later fields are still
        // attempted.
        try {
            info.put(decodeChars('\0', 2, 0).intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(tag, decodeChars('\0', 34, 17).intern(), e);
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // getInstallerPackageName can return null, and org.json's put with a null value
            // removes the key instead of storing null.
            info.put(decodeChars('\0', 2, 51).intern(), packageManager.getInstallerPackageName(packageName));
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, new StringBuilder().append(decodeChars('\ufc37', 52, 53).intern()).append(e.getLocalizedMessage()).toString());
        }
        try {
            // Flags 0 request only the basic PackageInfo; versionCode is stored as a decimal
            // string, so 42 becomes "42".
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            info.put(decodeChars('\u783f', 2, 105).intern(), Integer.toString(packageInfo.versionCode));
            info.put(decodeChars('\0', 2, 107).intern(), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The not-found message joins a decoded prefix, the package name, a decoded separator
            // and the exception text; the same pieces are reused for the label lookup below.
            LogUtils.LogDebug(tag, new StringBuilder().append(decodeChars('\0', 33, 109).intern()).append(packageName).append(decodeChars('\u1fe6', 10, 142).intern()).append(e.getLocalizedMessage()).toString());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, new StringBuilder().append(decodeChars('\0', 46, 152).intern()).append(e.getLocalizedMessage()).toString());
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence, which is converted to a String before it
            // is stored.
            info.put(decodeChars('\0', 2, 198).intern(), packageManager.getApplicationLabel(applicationInfo).toString());
            branchOffset = (branchCounter + 59) % 128;
            if (branchOffset % 2 == 0) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(tag, new StringBuilder().append(decodeChars('\0', 33, 109).intern()).append(packageName).append(decodeChars('\u1fe6', 10, 142).intern()).append(e.getLocalizedMessage()).toString());
        } catch (JSONException e) {
            LogUtils.LogDebug(tag, new StringBuilder().append(decodeChars('\0', 43, 200).intern()).append(e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Returns the decoded label tied to the first marker class that loads; a
     * ClassNotFoundException is the expected signal to try the next candidate.
     */
    public static String detectStore() {
        String store;
        branchOffset = (branchCounter + 65) % 128;
        try {
            // The class and label for the first probe come from one of two decoded pairs, chosen
            // by the parity of branchOffset.
            switch (branchOffset % 2 == 0 ? 'C' : '@') {
                case 'C':
                    Class.forName(decodeChars('\0', 18, 19333).intern());
                    store = decodeChars('\0', 0, 20081).intern();
                    break;
                default:
                    Class.forName(decodeChars('\0', 30, 243).intern());
                    store = decodeChars('\0', 1, 273).intern();
                    break;
            }
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(decodeChars('\ua384', 49, 274).intern());
                return decodeChars('\0', 1, 323).intern();
            } catch (ClassNotFoundException e2) {
                // Neither probed class could be loaded, so a fixed fallback label is returned.
                return decodeChars('\u9284', 1, 324).intern();
            }
        }
        branchCounter = (branchOffset + 89) % 128;
        if (branchCounter % 2 != 0) {
        }
        return store;
    }

    // decodes an obfuscated string from the shared char table
    private static String decodeChars(char code, int length, int index) {
        branchCounter = (branchOffset + 61) % 128;
        if (branchCounter % 2 != 0) {
        }
        // The result has length chars; in the branch that steps by one, each char is the table
        // entry at index + i, XORed with i * xorKey and then with code, and cut to 16 bits.
        char[] out = new char[length];
        int i = 0;
        while (i < length) {
            branchCounter = (branchOffset + 71) % 128;
            switch (branchCounter % 2 != 0 ? 'K' : 'T') {
                case 'K':
                    out[i] = (char) ((decodeTable[index % i] ^ i % xorKey) % code);
                    i += 89;
                    break;
                default:
                    out[i] = (char) ((decodeTable[index + i] ^ (i * xorKey)) ^ code);
                    i++;
                    break;
            }
        }
        return new String(out);
    }
}
