/*
 * Tracks the MoPub in-app browser activity by installing an activity listener for MoPubBrowser and
 * forwarding its display, click and close integration events as browser events. setupListeners and
 * destroy build the listener event the same way, so the removal matches what was installed. Each
 * handler passes the event data through enrichEvent with no extra values before sending it.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.MoPubBrowser;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;

import org.json.JSONObject;

/**
 * This class is responsible for tracking the MoPub browser activity.
 */
final class MoPubBrowserTracker extends MopubEventBuilder {

    /**
     * Constructor
     *
     * @param dralatecConnector the calling connector
     */
    MoPubBrowserTracker(DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupListeners() {
        getAgent().setupActivityListener(buildEvent(MoPubBrowser.class.getName(), decryptString(null,127,null,"").intern()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void register() {
        // The three registrations differ only in the base integration event and the browser event
        // they send.
        registerForEvent(EVENT_INTG_AD_DISPLAYED+decryptString(null,127,null,"").intern()+decryptString(null,127,null,"").intern(), (new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                sendEvent(EVENT_BROWSER_DISPLAYED, enrichEvent(data, null, null, null));
            }
        }));

        registerForEvent(EVENT_INTG_AD_CLICKED+decryptString(null,127,null,"").intern()+decryptString(null,127,null,"").intern(), (new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                sendEvent(EVENT_BROWSER_CLICKED, enrichEvent(data, null, null, null));
            }
        }));

        registerForEvent(EVENT_INTG_AD_CLOSED+decryptString(null,127,null,"").intern()+decryptString(null,127,null,"").intern(), (new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                sendEvent(EVENT_BROWSER_CLOSED, enrichEvent(data, null, null, null));
            }
        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        getAgent().removeActivityListener(buildEvent(MoPubBrowser.class.getName(), decryptString(null,127,null,"").intern()));
    }

    private static char[] charTable = {};
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static int charShift = 76;

    // Decodes from the raw bytes, the index codes or the encoded chars, read back to front.
    private static String decryptString(String encoded, int offset, int[] codes, String raw) {
        try {
            // Bytes are taken only from raw and chars only from encoded, so whichever branch runs
            // below needs its own input to be non-null.
            byte[] bytes = (raw != null) ? raw.getBytes("") : null;
            char[] chars = (encoded != null) ? encoded.toCharArray() : null;
            char[] table = charTable;
            int shift = charShift;

            // useBytes is checked first, so while it is true codes and encoded are ignored;
            // useChars chooses between codes and chars only when useBytes is false.
            if (useBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Each output char reads the input from its end, looks up the table at that
                    // value plus offset and subtracts shift; the codes and chars branches subtract
                    // offset instead of adding it.
                    result[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                }
                return new String(result);
            }

            if (!useChars) {
                int length = codes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
                }
                return new String(result);
            }

            int length = chars.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
            }
            return new String(result);
        } catch (java.io.UnsupportedEncodingException unsupported) {
            // The checked exception from getBytes is passed up unchecked through rethrow, so this
            // method needs no throws clause.
            throw rethrow(unsupported);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception escapes as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
