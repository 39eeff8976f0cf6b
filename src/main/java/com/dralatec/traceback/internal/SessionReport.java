package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.integrations.mopub.CharMixer;

import org.json.JSONObject;

/**
 * Posts the session event, whose payload carries the user id (when asked for) and what the game told
 * about the user; at the start a second event follows.
 */
final class SessionReport extends SafeRunnable {
    private static int firstRandom = 0;
    private static int secretRandom = 1;
    private static char EncryptConfig__SECRET_RANDOM = '\u9e29';
    private AttributionCallback owner;
    private boolean withUserId;
    private String userId;
    private boolean sendEvent;

    SessionReport(AttributionCallback core, boolean withUserId, String userId, boolean sendEvent) {
        owner = core;
        this.withUserId = withUserId;
        this.userId = userId;
        this.sendEvent = sendEvent;
    }

    @Override
    public final void safeRun() {
        int counter = secretRandom + 89;
        firstRandom = counter % 128;
        String eventName = SessionReport.decrypt('\0',
                "", "", -459723385,
                "\0\0\0\0").intern();
        if (counter % 2 != 0) {
            ((SessionReport) null).super$hashCode();
        }

        String payloadValue;
        if (withUserId) {
            if (userId != null) {
                counter = secretRandom + 67;
                firstRandom = counter % 128;
                payloadValue = userId;
            } else {
                payloadValue = SessionReport.decrypt('\ua729',
                        "", "", 0,
                        "\0\0\0\0").intern();
            }
        } else {
            payloadValue = null;
        }
        owner.postEvent(eventName, AttributionCallback.sessionPayloadFor(owner, payloadValue));

        if (sendEvent) {
            owner.postEvent(SessionReport.decrypt('\udf81',
                    "", "", 668732056,
                    "\0\0\0\0").intern(),
                    new JSONObject());
            counter = secretRandom + 3;
            firstRandom = counter % 128;
        }
    }

    // Decodes an obfuscated string with a rolling four-char key
    private static String decrypt(char mask, String scopeName, String description, int methodArity, String licenseKey) {
        int index = 0;
        char[] stateChars = licenseKey != null ? licenseKey.toCharArray() : null;
        char[] keyChars = description != null ? description.toCharArray() : null;
        char[] dataChars;
        if (scopeName != null) {
            int counter = secretRandom + 1;
            firstRandom = counter % 128;
            dataChars = scopeName.toCharArray();
        } else {
            dataChars = null;
        }

        char[] key = keyChars.clone();
        char[] state = stateChars.clone();
        key[0] ^= mask;
        state[2] += (char) methodArity;

        int length = dataChars.length;
        char[] result = new char[length];
        while (index < length) {
            int counter = firstRandom + 63;
            secretRandom = counter % 128;
            CharMixer.mixRound(key, state, index);
            result[index] = (char) (int) ((long) (dataChars[index] ^ key[(index + 3) % 4]) ^ EncryptConfig__SECRET_RANDOM);
            index++;
            counter = secretRandom + 21;
            firstRandom = counter % 128;
        }

        String cleartext = new String(result);
        int counter = firstRandom + 5;
        secretRandom = counter % 128;
        if (counter % 2 == 0) {
            ((SessionReport) null).super$hashCode();
        }
        return cleartext;
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
