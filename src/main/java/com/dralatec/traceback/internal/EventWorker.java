/*
 * Drains the owning core's pending-event queue on a worker thread, handing each event taken to
 * TracebackCore.storeAndSend one at a time. When the thread is interrupted while waiting, it logs
 * an error, clears the core's worker reference under the core's lock and stops. Log texts come
 * from decrypt, which maps each input element through lookupTable in reverse order.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

/** Stores each event handed to the core and sends what is stored, until its thread is interrupted. */
final class EventWorker extends SafeRunnable {
    private static int branchCounter = 0;
    private static int branchOffset = 1;
    private static char[] lookupTable = {};
    private static boolean useByteInput = true;
    private static boolean useCharInput = true;
    private static int charShift = 102;
    /**
     * The core whose pending queue is drained and whose worker reference is cleared when the loop
     * ends.
     */
    private TracebackCore owner;

    EventWorker(TracebackCore core) {
        owner = core;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        LogUtils.LogDebug(EventWorker.decrypt("",
                null, null, 127).intern(),
                EventWorker.decrypt("",
                        null, null, 127).intern());

        // Processes queued events until the thread is interrupted
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // take() blocks while the queue is empty, so an interrupt during the wait arrives
                // as the InterruptedException below rather than through the loop condition.
                TracebackCore.storeAndSend(owner, TracebackCore.pendingEvents(owner).take());
            } catch (InterruptedException ie) {
                LogUtils.LogError(EventWorker.decrypt("",
                        null, null, 127).intern(),
                        EventWorker.decrypt("",
                        null, null, 127).intern());
                // Holding the core object's monitor means this clearing cannot interleave with any
                // other block synchronized on the same core.
                synchronized (owner) {
                    TracebackCore.forgetWorker(owner);
                }
                // Catching InterruptedException clears the thread's interrupt flag, so without
                // this break the loop condition would pass again and the worker would go back to
                // waiting.
                break;
            }
        }
    }

    // Decodes an obfuscated string by reading the input backwards through the lookup table
    private static String decrypt(String encryptedData, int[] lookupKey, String cryptoKey, int fixedFactor) throws UnsupportedEncodingException {
        int counter = branchOffset + 47;
        branchCounter = counter % 128;
        if (counter % 2 != 0) {
            int trap = 89 / 0;
        }
        char[] keyChars = cryptoKey != null ? cryptoKey.toCharArray() : null;

        byte[] dataBytes;
        if (encryptedData != null) {
            counter = branchOffset + 9;
            branchCounter = counter % 128;
            dataBytes = encryptedData.getBytes("");
            if (counter % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
        } else {
            dataBytes = null;
        }

        char[] table = lookupTable;
        int shift = charShift;
        String cleartextData;
        // useByteInput is never changed in this file, so this branch does the decoding; input is
        // read from its last element backwards, so with three bytes result[0] comes from
        // dataBytes[2].
        if (useByteInput) {
            int length = dataBytes.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                // Java bytes are signed, so fixedFactor offsets each byte before it indexes the
                // table; with 127, a byte of 0 reads table[127].
                result[index] = (char) (table[dataBytes[length - 1 - index] + fixedFactor] - shift);
            }
            cleartextData = new String(result);
            counter = branchCounter + 9;
            branchOffset = counter % 128;
            if (counter % 2 == 0) {
                ((EventWorker) null).superHashCode();
            }
        } else if (useCharInput) {
            int length = keyChars.length;
            char[] result = new char[length];
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[keyChars[length - 1 - index] - fixedFactor] - shift);
            }
            cleartextData = new String(result);
        } else {
            int length = lookupKey.length;
            char[] result = new char[length];
            counter = branchCounter + 21;
            branchOffset = counter % 128;
            for (int index = 0; index < length; index++) {
                result[index] = (char) (table[lookupKey[length - 1 - index] - fixedFactor] - shift);
            }
            cleartextData = new String(result);
        }
        return cleartextData;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
