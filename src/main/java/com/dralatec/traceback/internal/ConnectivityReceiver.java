/*
 * Receives a system broadcast and turns it into this library's own local NETWORK_CONNECTED or
 * NETWORK_DISCONNECTED broadcasts, keeping the latest result in a synchronized flag. When the
 * intent's boolean extra is true, the receiver reports disconnection at once on the calling
 * thread. Otherwise a worker thread asks ConnectivityManager for the active network through
 * refreshConnectionState, stores the result and then broadcasts it. Every key, action and log text
 * comes from decode.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.LogUtils;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private static char[] decodeTable = {};
    /**
     * useByteInput and useCharInput pick which of decode's three loops runs; as set here,
     * useByteInput is true, so the first loop is the one taken.
     */
    private static boolean useByteInput = true;
    private static boolean useCharInput = true;
    private static int charShift = 110;

    /**
     * Computed once at class load and shared by every log call in this class.
     */
    private final static String logTag = decode(null, "", null, 127).intern();

    /**
     * Written from either the receiving thread or the worker thread, so reads and writes go
     * through the synchronized accessors below.
     */
    private boolean connected = false;

	private Context appContext;

    public ConnectivityReceiver(Context context) {
        // Only the application context is kept, so the stored context is not the caller's
        // shorter-lived one.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored entirely.
        if (intent.getAction().equals(decode(null, "", null, 127).intern())) {
            LogUtils.LogDebug(logTag, decode(null, "", null, 127).intern());

            // When the extra is true, no lookup runs and the return skips the worker thread.
            if (intent.getBooleanExtra(decode(null, "", null, 127).intern(), false)) {
                LogUtils.LogDebug(logTag, decode(null, "", null, 127).intern());
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(BroadcastActions.NETWORK_DISCONNECTED));
                setConnected(false);
                return;
            }

            // The lookup runs off the calling thread so onReceive returns without waiting; the
            // flag is stored before the broadcast is sent, so a listener that calls isConnected
            // sees the new value.
            new Thread() {

                @Override
                public void run() {
                    if (ConnectivityReceiver.this.refreshConnectionState()) {
                        ConnectivityReceiver.this.setConnected(true);
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(BroadcastActions.NETWORK_CONNECTED));
                    } else {
                        ConnectivityReceiver.this.setConnected(false);
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(BroadcastActions.NETWORK_DISCONNECTED));
                    }
                }
            }.start();
        }
    }

    public final synchronized boolean isConnected() {
        return connected;
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns true only when there is an active network and it reports connected; a null active
     * network gives false. It does not update the stored flag, so a direct caller gets the answer
     * on its own thread without changing isConnected.
     */
    public final boolean refreshConnectionState() {
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(decode(null, "", null, 127).intern());

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                isConnected = true;
                // Logs the active network's type name between two decoded pieces.
                LogUtils.LogDebug(logTag, decode(null, "", null, 127).intern() + activeNetwork.getTypeName() + decode(null, "", null, 127).intern());
            }
        }
        return isConnected;
    }

    // Decodes an obfuscated string from the character table, reading the
    // encoded bytes, the code array or the characters in reverse order.
    private static String decode(String text, String encoded, int[] codes, int offset) {
        // Each branch fills the result back to front: output position index reads input element
        // length-1-index, shifts it by offset (added for bytes, subtracted for codes and chars),
        // looks that up in decodeTable and subtracts charShift.
        try {
            byte[] data = encoded != null ? encoded.getBytes("") : null;
            char[] source = text != null ? text.toCharArray() : null;
            char[] table = decodeTable;
            int base = charShift;
            if (useByteInput) {
                int length = data.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[data[length - 1 - index] + offset] - base);
                }
                return new String(result);
            }
            if (!useCharInput) {
                int length = codes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (table[codes[length - 1 - index] - offset] - base);
                }
                return new String(result);
            }
            int length = source.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[source[length - 1 - index] - offset] - base);
            }
            return new String(result);
        } catch (Throwable thrown) {
            // The declared return type lets this be written as a throw, so the compiler treats the
            // method as ending here.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
