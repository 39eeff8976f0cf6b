/*
 * Wraps one event's JSON: a top-level name plus a nested object that must hold a nonzero time and
 * a sequence number. The constructor validates that shape, and create builds new events in it.
 * compareTo orders events by time and then by sequence, while equals and hashCode compare the name
 * only. getId hashes the whole JSON text into a name-based UUID.
 */
package com.dralatec.traceback.internal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event implements Comparable {

	private static long seed = 1318753207939340536L;

	private static char[] table = {};

	private boolean cached;

	private JSONObject json;

	/**
	 * The org.json get calls throw JSONException when a key is missing, so any absent key fails
	 * construction with that exception.
	 */
	public Event(JSONObject json, boolean cached) throws JSONException {

		if (json == null) {
			throw new NullPointerException(decode('\0', 24, 16).intern());
		}

		if (json.getJSONObject(decode('\0', 8, 0).intern()) == null) {
			throw new JSONException(decode('\0', 32, 40).intern());
		}

		if (json.getJSONObject(decode('\0', 8, 0).intern()).getString(decode('\u884d', 4, 72).intern()) == null) {
			throw new JSONException(decode('\u0f29', 24, 76).intern());
		}

		// A time of exactly 0 is rejected even when the key is present.
		if (json.getJSONObject(decode('\0', 8, 0).intern()).getLong(decode('\0', 2, 8).intern()) == 0L) {
			throw new JSONException(decode('\0', 21, 100).intern());
		}

		if (json.getString(decode('\u14d8', 4, 12).intern()) == null) {
			throw new JSONException(decode('\u58ad', 24, 121).intern());
		}

		this.json = json;
		this.cached = cached;
	}

	@Override
	public final int compareTo(Object o) {
		Event that = (Event)o;

		long time1 = this.getTimestamp();
		long time2 = that.getTimestamp();

		if (time1 < time2) {
				return -1;
				}
		else {
				if (time1 > time2) {
				return 1;
				}
		else {
			long sequence1 = this.getSequence();
			long sequence2 = that.getSequence();

			if (sequence1 < sequence2) {
			return -1;
			} else if (sequence1 == sequence2) {
			return 0;
			} else {
			return 1;
			}
		}
		}
	}

	public final synchronized void truncateStrings(int maxLength) {
		if (json != null) {
			JsonSanitizer.truncateStrings(json, maxLength);
		}
	}

    public final JSONObject getNestedObject() {
        return getJson().optJSONObject(decode('\0', 8, 0).intern());
    }

	private long getSequence() {
		// optInt and optLong give 0 for a missing key, and the sequence is widened to long here.
		return getJson().optJSONObject(decode('\0', 8, 0).intern()).optInt(decode('\u967f', 2, 10).intern());
	}

    private long getTimestamp() {
        return getJson().optJSONObject(decode('\0', 8, 0).intern()).optLong(decode('\0', 2, 8).intern());
    }

    public final String getName() {
    return getJson().optString(decode('\u14d8', 4, 12).intern());
    }

    @Override
    public final String toString(){
    return getJson().toString();
    }

	@Override
	public final boolean equals(Object o) {
	    if (this == o) return true;

	    if ((o == null) || (getClass() != o.getClass())) return false;

	    Event event = (Event) o;

		String thisName = this.getJson().optString(decode('\u14d8', 4, 12).intern());
	    String thatName = event.getJson().optString(decode('\u14d8', 4, 12).intern());

		return thisName.equals(thatName);

    }

	@Override
	public final int hashCode() {
		if (getJson() != null)
			return getJson().optString(decode('\u14d8', 4, 12).intern()).hashCode();
		return 0;
	}

    public final synchronized JSONObject getJson() {
        return json;
    }

	/**
	 * A new event with the name; the data, with the time and the sequence number added, is its
	 * nested object. The keys are the ones the constructor checks.
	 */
	static Event create(String name, JSONObject data, long sequence) throws JSONException {
		JSONObject nested = JsonSanitizer.copyJson(data);
		// Time comes from TraceUtils and the sequence from the caller; events made here are marked
		// not cached.
		nested.put(decode('\0', 2, 8).intern(), TraceUtils.getCurrentTimeMillis());
		nested.put(decode('\u967f', 2, 10).intern(), sequence);
		return new Event(new JSONObject().put(decode('\0', 8, 0).intern(), nested)
				.put(decode('\u14d8', 4, 12).intern(), name), false);
	}

	/**
	 * The event's key in the queue's store: made from its content, so an event read back from the
	 * store has the same id.
	 */
	public final String getId() {
		// The JSON text is turned into bytes with the platform default charset, and the same text
		// always yields the same id.
		return UUID.nameUUIDFromBytes(toString().getBytes()).toString();
	}

	// Decodes an obfuscated string from the character table.
	private static String decode(char key, int length, int offset) {
		// The long product index*seed is cast to char after the XORs, so only its low 16 bits
		// matter; at index 0 the character is just table[offset] XOR key.
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (int) (table[offset + index] ^ index * seed ^ key);
		}
		return new String(chars);
	}

}
