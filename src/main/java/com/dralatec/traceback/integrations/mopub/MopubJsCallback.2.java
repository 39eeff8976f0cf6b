package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class MopubJsCallback implements JsCallback {
    private static long stringKey = 4189005334106214118L;
    private static char[] stringTable = {};
    private MopubAdHandler owner;
    private Runnable callback;

    MopubJsCallback(MopubAdHandler owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(String resultString) {
        try {
            final JSONObject resultObject = new JSONObject(resultString);
            if (resultObject.has(decodeString('\0', 0, 5).intern())) {
                String msg = (String)resultObject.remove(decodeString('\0', 0, 5).intern());
                owner.getAgent().sendErrorForIntegration(
                        decodeString('\u7b05', 5, 36).intern(),
                        msg,
                        decodeString('\0', 41, 5).intern(),
                        null,
                        resultObject);
            } else {
                owner.getAgent().copyJSONEntries(owner.eventData, resultObject);
                if (owner.destinationUrl == null) {
                    if (owner.eventData.has(decodeString('\0', 46, 6).intern())) {
                        owner.destinationUrl = owner.eventData.optString(decodeString('\0', 46, 6).intern(), null);
                    }
                }
            }
        } catch (Exception e) {
            owner.getAgent().sendErrorForIntegration(
                    decodeString('\u7b05', 5, 36).intern(),
                    decodeString('\0', 52, 49).intern(),
                    decodeString('\0', 41, 5).intern(),
                    e);
        }
        callback.run();
    }

    @Override
    public void onError(String error) {
        owner.getAgent().sendErrorForIntegration(
                decodeString('\u7b05', 5, 36).intern(),
                error,
                decodeString('\0', 41, 5).intern(),
                null);
        callback.run();
    }

    // decodes an entry of the obfuscated string table
    private static String decodeString(char seed, int offset, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ seed);
        }
        return new String(result);
    }
}
