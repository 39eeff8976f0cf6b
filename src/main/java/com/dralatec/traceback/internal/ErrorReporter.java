package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Lightweight error-reporting helper.
 *
 * <p>A single static {@link EventDispatcher} listener receives dispatched
 * error events. The listener is held via {@link WeakReference}. The logging
 * methods catch and swallow any {@link Throwable} so logging can never itself
 * crash the host application.
 */
public final class ErrorReporter {

    // region Listener

    private static WeakReference<EventDispatcher> listenerRef;

    /** Register an event listener. Uses a {@link WeakReference} internally. */
    public static void setListener(EventDispatcher listener) {
        listenerRef = new WeakReference<EventDispatcher>(listener);
    }

    // endregion

    // region Error dispatch

    /**
     * Dispatch an error to LogUtils and the registered listener.
     */
    public static void logError(String tag, String message,
                                Throwable ex, boolean compact) {
        try {
            logErrorAt(tag, message, ex, compact, false);
        } catch (Throwable e) {
            // Intentionally swallowed — logging must not crash the host
        }
    }

    /**
     * Core error dispatch. The error is logged locally via {@link LogUtils}
     * and passed to the registered listener together with the caller's line
     * number.
     */
    public static void logErrorAt(String tag, String message,
                                  Throwable ex,
                                  boolean compact,
                                  boolean forceLocal) {
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();

            if (!compact) {
                LogUtils.LogError(tag,
                    decodeString(626634577, -499894981, -30, (byte) 22, (short) 0).intern() + lineNumber);
                LogUtils.LogError(tag, message, ex);
            } else {
                LogUtils.LogError(tag, message);
                if (ex != null) {
                    LogUtils.LogError(tag,
                        decodeString(626634569, -499894982, -30, (byte) 91, (short) 0).intern(),
                        ex);
                }
            }

            dispatchLog(tag, message,
                        decodeString(626634596, -499894966, -30, (byte) -96, (short) 0).intern() + lineNumber,
                        lineNumber, ex, null, false, forceLocal);
        } catch (Throwable e) {
            // Intentionally swallowed
        }
    }

    // endregion

    // region Structured error dispatch

    /** Log an error with an additional JSON payload. Swallows all exceptions. */
    public static void logErrorWithJson(String tag, String message, String detail,
                                         Throwable ex, JSONObject extraData) {
        try {
            int lineNumber;
            boolean forceLocal;
            lineNumber = Thread.currentThread().getStackTrace()[5].getLineNumber();
            forceLocal = false;
            dispatchLog(tag, message, detail, lineNumber, ex, extraData, true, forceLocal);
        } catch (Throwable e) {
            // Intentionally swallowed
        }
    }

    /** Log an error with a custom explicit tag. Swallows all exceptions. */
    public static void logErrorWithTag(String tag, String message, String detail, Throwable ex) {
        try {
            int lineNumber;
            boolean forceLocal;
            lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            forceLocal = false;
            dispatchLog(tag, message, detail, lineNumber, ex, null, false, forceLocal);
        } catch (Throwable e) {
            // Intentionally swallowed
        }
    }

    // endregion

    // region Internal dispatch

    private static void dispatchLog(String tag, String message, String detail,
                                     int lineNumber, Throwable ex,
                                     JSONObject payload, boolean isStructured,
                                     boolean forceLocal) {
        try {
            String resolvedDetail = detail;
            if (isStructured) {
                resolvedDetail = detail
                    + decodeString(626634606, -499894992, -30, (byte) 126, (short) 0).intern() + lineNumber;
                LogUtils.LogError(tag,
                    decodeString(626634607, -499894981, -30, (byte) -118, (short) 0).intern()
                    + resolvedDetail
                    + decodeString(626634618, -499895018, -30, (byte) -119, (short) 0).intern());
                LogUtils.LogError(tag, message, ex);
            }

            EventDispatcher listener = listenerRef != null ? listenerRef.get() : null;
            if (listener == null) return;
            listener.sendEventWithData(tag, message, resolvedDetail,
                                       Log.getStackTraceString(ex), payload, forceLocal);
        } catch (Throwable e) {
            // Intentionally swallowed
        }
    }

    // endregion

    // region Simple message dispatch

    /**
     * Log and dispatch a simple message. Nothing is logged when {@code detail}
     * is empty. Swallows all exceptions.
     */
    public static void logMessage(String tag, String message, String detail, String extra) {
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            boolean hasDetail = !TextUtils.isEmpty(detail);

            if (hasDetail) {
                String resolvedDetail = detail
                    + decodeString(626634606, -499894992, -30, (byte) 126, (short) 0).intern() + lineNumber;
                LogUtils.LogError(tag,
                    decodeString(626634607, -499894981, -30, (byte) -118, (short) 0).intern()
                    + resolvedDetail
                    + decodeString(626634618, -499895018, -30, (byte) -119, (short) 0).intern());
                LogUtils.LogError(tag, message
                    + (extra != null
                        ? decodeString(626634631, -499895040, -30, (byte) 93, (short) 0).intern() + extra : ""));

                EventDispatcher listener = listenerRef != null ? listenerRef.get() : null;
                if (listener == null) return;
                listener.sendEvent(tag, message, resolvedDetail, extra);
            }
        } catch (Throwable e) {
            // Intentionally swallowed
        }
    }

    // endregion

    // region Encoded string decoding

    private static final byte[] cipherBytes = {};
    private static final int offsetKey = -626634569;
    private static final int keyBase = 499895050;
    private static final int shiftKey = 29;

    private static String decodeString(int index, int base, int lengthBias, byte mask, short delta) {
        StringBuilder decodedString = new StringBuilder();
        int res = lengthBias + ErrorReporter.shiftKey;
        boolean lengthInTable = res == -1;

        // A bias of -1 means the length is read from the table itself
        if (lengthInTable) {
            if (cipherBytes != null) {
                res = (byte) (cipherBytes[offsetKey + index] + shiftKey);
            } else {
                res = (short) (((short[]) null)[offsetKey + index] + shiftKey);
            }
        }
        if (res > 0) {
            int i = (lengthInTable ? 1 : 0) + (index + res - 2 + offsetKey);
            int r = 1;
            char decodedChar = (char) (keyBase + base);
            decodedString.append(decodedChar);
            while (r < res) {
                if (cipherBytes != null) {
                    decodedChar = (char) (((byte) (cipherBytes[i--] + delta) ^ mask) + decodedChar);
                } else {
                    decodedChar = (char) (((short) (((short[]) null)[i--] + delta) ^ mask) + decodedChar);
                }
                decodedString.append(decodedChar);
                r++;
            }
        }
        return decodedString.toString();
    }

    // endregion
}
