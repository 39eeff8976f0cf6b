/*
 * Runs once per instance, posting a session event through the owning core with a payload built by
 * TracebackCore.sessionPayloadFor. The user id put in the payload depends on the constructor
 * flags: with withUserId false it is null, otherwise it is the given userId, or a decoded fallback
 * string when that is null. When sendEvent is set, a second event with an empty JSONObject is
 * posted after the session one, so the two go out in that order. Event names and the fallback id
 * come from decrypt, which XORs each data char with a key char and decodeMask after
 * CharMixer.mixRound is run on the key and state.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.integrations.mopub.CharMixer;

import org.json.JSONObject;

/**
 * Posts the session event, whose payload carries the user id (when asked for) and what the game told
 * about the user; at the start a second event follows.
 */
final class SessionReport extends SafeRunnable {
    private static int branchCounter = 0;
    private static int branchOffset = 1;
    private static char decodeMask = '\u9e29';
    private TracebackCore owner;
    /**
     * When false the payload gets a null user id even if userId holds a value.
     */
    private boolean withUserId;
    private String userId;
    private boolean sendEvent;

    SessionReport(TracebackCore core, boolean withUserId, String userId, boolean sendEvent) {
        owner = core;
        this.withUserId = withUserId;
        this.userId = userId;
        this.sendEvent = sendEvent;
    }

    @Override
    public final void safeRun() {
        int counter = branchOffset + 89;
        branchCounter = counter % 128;
        String eventName = SessionReport.decrypt('\0',
                "", "", -459723385,
                "\0\0\0\0").intern();
        if (counter % 2 != 0) {
            ((SessionReport) null).superHashCode();
        }

        String payloadUserId;
        if (withUserId) {
            if (userId != null) {
                counter = branchOffset + 67;
                branchCounter = counter % 128;
                payloadUserId = userId;
            } else {
                payloadUserId = SessionReport.decrypt('\ua729',
                        "", "", 0,
                        "\0\0\0\0").intern();
            }
        } else {
            payloadUserId = null;
        }
        owner.postEvent(eventName, TracebackCore.sessionPayloadFor(owner, payloadUserId));

        if (sendEvent) {
            owner.postEvent(SessionReport.decrypt('\udf81',
                    "", "", 668732056,
                    "\0\0\0\0").intern(),
                    new JSONObject());
            counter = branchOffset + 3;
            branchCounter = counter % 128;
        }
    }

    // Decodes an obfuscated string with a rolling four-char key
    private static String decrypt(char mask, String data, String seed, int shift, String salt) {
        int index = 0;
        char[] stateChars = salt != null ? salt.toCharArray() : null;
        char[] keyChars = seed != null ? seed.toCharArray() : null;
        char[] dataChars;
        if (data != null) {
            int counter = branchOffset + 1;
            branchCounter = counter % 128;
            dataChars = data.toCharArray();
        } else {
            dataChars = null;
        }

        char[] key = keyChars.clone();
        char[] state = stateChars.clone();
        key[0] ^= mask;
        // The mask changes only the first key char before any round; shift is cast to char first,
        // so only its low 16 bits are added, and char arithmetic wraps modulo 65536.
        state[2] += (char) shift;

        int length = dataChars.length;
        char[] result = new char[length];
        while (index < length) {
            int counter = branchCounter + 63;
            branchOffset = counter % 128;
            CharMixer.mixRound(key, state, index);
            // The key index runs one behind the data index: index 0 uses key[3], index 1 uses
            // key[0], index 2 uses key[1], so the seed needs at least four chars; decodeMask is
            // applied on top of the key char.
            result[index] = (char) (int) ((long) (dataChars[index] ^ key[(index + 3) % 4]) ^ decodeMask);
            index++;
            counter = branchOffset + 21;
            branchCounter = counter % 128;
        }

        String cleartext = new String(result);
        int counter = branchCounter + 5;
        branchOffset = counter % 128;
        if (counter % 2 == 0) {
            ((SessionReport) null).superHashCode();
        }
        return cleartext;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
