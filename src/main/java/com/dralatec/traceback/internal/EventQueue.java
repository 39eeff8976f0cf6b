package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.mopub.CharMixer;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a persistent queue of events.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class EventQueue {

    private static long xorMask = -7918570551442077792L;

    private String name = "";
    private String keyPrefix = "";
    private int capacity = 0;
    private boolean accepting = true;
    private KeevaStore store;

    /**
     * Constructor
     *
     * @param name Name of the queue. Used in logging.
     * @param prefix The key prefix that'll prefix event ids.
     * @param store The store that'll we'll use to store events.
     */
    public EventQueue(String name, String prefix, KeevaStore store) {
        this.keyPrefix = prefix;
        capacity = 10000;
        this.name = name;
        this.store = store;

        // make sure we can add events to the queue.
        setAccepting(store.countNonEncrypted(keyPrefix + decodeString("", "", "", -1149557343, '\uece6').intern()) <= 0);
    }

    /**
     * Wrap a JSONObject (Event) with a random id at the top level of the JSON.
     *
     * @param event The event you want to wrap (usually an Event).
     *
     * @return JSON with the id and the event at the top level.
     *
     * @throws JSONException
     */
    public static JSONObject wrapWithId(JSONObject event) throws JSONException {

        JSONObject value = new JSONObject();
        value.put(decodeString("", "", "", 0, '\u36ca').intern(), UUID.randomUUID().toString());
        value.put(decodeString("", "", "", 0, '\0').intern(), event);

        return value;
    }

    /**
     * Gets a Queue with (up to) the first given number of events.
     *
     * @param numToLoad Max number of events to load.
     *
     * @return The queue (PriorityQueue) with up-to numToLoad events.
     */
    public Queue<Event> loadEvents(int numToLoad) {
        Queue<Event> events = null;
        AbstractMap keysMap = store.getNonEncryptedQueryLimited(keyPrefix + decodeString("", "", "", -1149557343, '\uece6').intern(), numToLoad);
        if (keysMap.size() != 0) {
            events = new PriorityQueue<Event>();
            for (String s : (Collection<String>) keysMap.values()) {
                try {
                    JSONObject eventJSON = new JSONObject(s);
                    events.add(new Event(eventJSON, true));
                } catch (Exception e) {
                    LogUtils.LogError(logTag(), decodeString("", "", "", 0, '\u2bb1').intern() + s);
                }
            }
        }
        else {
            setAccepting(true);
        }

        return events;
    }

    /**
     * Gets number of events in the queue.
     *
     * @return Number of events in the queue.
     */
    public int count() {

        return store.countNonEncrypted(keyPrefix + decodeString("", "", "", -1149557343, '\uece6').intern());
    }

    /**
     * Adds an event to the queue.
     * @param event The event to add.
     */
    public void addEvent(Event event) {
        int currCount = store.countNonEncrypted(keyPrefix + decodeString("", "", "", -1149557343, '\uece6').intern());
        if (currCount <= capacity) {
            String eventJSONStr = event.getJson().toString();
            LogUtils.LogDebug(logTag(), decodeString("", "", "", -665977145, '\u081f').intern() + eventJSONStr);

            String key = keyPrefix + event.getId();
            if (!TextUtils.isEmpty(key)) {
                store.putNonEncryptedKey(key, eventJSONStr);

                setAccepting(false);
            }
            else {
                LogUtils.LogError(logTag(), decodeString("", "", "", 0, '\ua652').intern());
            }
        }
    }

    /**
     * Removes an event from the queue
     * @param event The event to remove
     */
    public void removeEvent(Event event) {

        store.removeNonEncryptedKey(keyPrefix + event.getId());
    }

    /**
     * Sets whether we're accepting new events.
     *
     * @param accepting Whether or not we're accepting.
     */
    private synchronized void setAccepting(boolean accepting) {

        this.accepting = accepting;
    }

    private String logTag() {

        return decodeString("", "", "", -1296043119, '\0').intern() + name + decodeString("", "", "", 1225445039, '\ue765').intern();
    }

    // Decodes an obfuscated string: the key stream is seeded from seed and salt and xor-ed over data.
    private static String decodeString(String data, String salt, String seed, int shift, char mask) {
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] saltChars = salt != null ? salt.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;

        char[] key = seedChars.clone();
        char[] state = saltChars.clone();
        key[0] ^= mask;
        state[2] += (char) shift;

        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CharMixer.mixRound(key, state, i);
            result[i] = (char) (dataChars[i] ^ key[(i + 3) % 4] ^ xorMask);
        }
        return new String(result);
    }
}
