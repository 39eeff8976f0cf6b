/*
 * Runs subclass work through run(), which catches any Throwable from safeRun() and reports it
 * instead of letting it propagate. Reporting sends a tag, a message with the runtime class name
 * and the exception to ErrorReporter, then twice to LogUtils. The tag and message pieces are built
 * by decodeString. Both methods read and rewrite the shared static counter and seed on every call.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.internal.ErrorReporter;

/**
 * A safe {@link Runnable} implementation. Makes sure exceptions are reported.
 */
public abstract class SafeRunnable implements Runnable {

	/**
	 * run is final so subclasses cannot bypass the catch; they supply their work only through
	 * safeRun().
	 */
	@SuppressWarnings({"ConstantConditions", "ConstantIfStatement"})
	@Override
	public final void run() {
		int state = seed + 61;
		counter = state % 128;
		boolean plainRun = state % 2 == 0;
		try {
			if (plainRun) {
				safeRun();
			} else {
				safeRun();
				int unused = ((Object[]) null).length;
			}
		} catch (Throwable e) {
			// Reporting has its own try, so a failure while logging is swallowed and run() still
			// returns normally.
			try {
				// All three calls share the same tag, and the message appends
				// getClass().getName(), so the report names the concrete subclass that failed
				// rather than SafeRunnable.
				ErrorReporter.logErrorWithTag(decodeString(138, 12, false, 21,
						""
				).intern(), decodeString(142, 7, true, 15,
						""
				).intern()
						+ getClass().getName(), decodeString(141, 2, true, 6,
						""
				).intern()
						+ getClass().getName() + decodeString(92, 1, true, 1,
						""
				).intern(), e);
				LogUtils.LogError(decodeString(138, 12, false, 21,
						""
				).intern(), decodeString(142, 7, true, 15,
						""
				).intern()
						+ getClass().getName());
				LogUtils.LogError(decodeString(138, 12, false, 21,
						""
				).intern(), decodeString(147, 2, false, 8,
						""
				).intern(), e);
				return;
			} catch (Throwable t) {
				// ignore
				return;
			}
		}
		int next = counter + 75;
		seed = next % 128;
		if (next % 2 == 0) {
			int unused = 41 / 0;
		}
	}

	/**
	 * Static fields are shared by every instance; key is subtracted from each decoded character.
	 */
	private static int counter = 0;
	private static int seed = 1;
	private static int key = 51;

	/**
	 * Shifts, rotates and optionally reverses the characters of an encoded string.
	 */
	private static String decodeString(int offset, int rotation, boolean reverse, int length, String str) {
		int state = seed + 13;
		counter = state % 128;
		if (state % 2 != 0) {
			int unused = ((Object[]) null).length;
		}
		char[] chrs = str != null ? str.toCharArray() : null;
		char[] newData = new char[length];
		int next = seed + 37;
		counter = next % 128;
		// Each output char is the input char plus offset minus key, wrapped to 16 bits by the char
		// cast; str must hold at least length chars.
		for (int i = 0; i < length; i++) {
			int step = counter + 119;
			seed = step % 128;
			newData[i] = (char) (chrs[i] + offset);
			newData[i] = (char) (newData[i] - key);
		}
		// Rotates left: length 5, rotation 2 turns abcde into cdeab; rotation must not exceed
		// length.
		if ((rotation > 0 ? 1 : 0) != 0) {
			char[] tmp = new char[length];
			System.arraycopy(newData, 0, tmp, 0, length);
			System.arraycopy(tmp, 0, newData, length - rotation, rotation);
			System.arraycopy(tmp, rotation, newData, 0, length - rotation);
		}
		// Reversal runs after rotation, so cdeab would become baedc.
		if (reverse) {
			char[] reverted = new char[length];
			for (int i = 0; i < length; i++) {
				reverted[i] = newData[length - i - 1];
			}
			return new String(reverted);
		}
		return new String(newData);
	}

	/**
	 * Perform safe execution
	 */
	public abstract void safeRun() throws Exception;
}
