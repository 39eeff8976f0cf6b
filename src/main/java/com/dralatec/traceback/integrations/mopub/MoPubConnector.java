/*
 * Supplies the MoPub connector to the agent. It registers MoPub ad listeners for the ad types
 * whose classes are detected, and reports its name, versions and the MoPub SDK version. Its fixed
 * strings are rebuilt from one static character table by decodeString. The static initializer must
 * fill that table before any string is decoded. Most calls also step the two shared static
 * counters.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.mopub.common.MoPub;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Connector that registers MoPub ad listeners with the agent. Most methods also step the two
 * static counters, which always stay in 0..127 because each update is taken modulo 128.
 * Static setup for the MoPub connector: decodes the version strings.
 */
class MoPubConnector extends DralatecConnector {
    // Call counters updated on every method call
    private static int branchCounterA = 0;
    private static int branchCounterB = 0;
    /**
     * decodeKey and cipherTable are set once in the static initializer and only read afterwards by
     * decodeString.
     */
    private static long decodeKey;
    private static char[] cipherTable;
    public static String CONNECTOR_VERSION;
    public static String MIN_AGENT_VERSION;
    public static String SDK_MIN_SUPPORTED_VERSION;
    public static String SDK_MAX_SUPPORTED_VERSION;

    static {
        try {
            decodeKey = -6259998585491771451L;
            // Character table that the version strings below are decoded from
            char[] table = new char[12470];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 12470);
            // The table must be stored before the decodeString calls below, because decodeString
            // reads cipherTable and would throw on a null table.
            cipherTable = table;
            // The four version strings sit back to back at offsets 12450, 12455, 12460 and 12465,
            // each five characters long. The last one ends at index 12469, the final slot of the
            // 12470-character table.
            CONNECTOR_VERSION = decodeString('\u249b', 12450, 5).intern();
            MIN_AGENT_VERSION = decodeString('\u2585', 12455, 5).intern();
            SDK_MIN_SUPPORTED_VERSION = decodeString('\000', 12460, 5).intern();
            SDK_MAX_SUPPORTED_VERSION = decodeString('\u3d84', 12465, 5).intern();
            int next = branchCounterA + 77;
            branchCounterB = next % 128;
            if (next % 2 == 0) {}
        } catch (Throwable t) {
            // A static initializer cannot throw checked exceptions, so rethrow passes any
            // throwable on unwrapped; the JVM then reports the failed class initialization.
            throw rethrow(t);
        }
    }

    MoPubConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // Offsets 0 to 3690 hold the first script. The two trailing arguments, 14 characters at
        // 3691 and 3 at 3705, are shared with the next call.
        loadUtilsJs(decodeString('\0', 0, 3691).intern(), decodeString('\0', 3691, 14).intern(), decodeString('\0', 3705, 3).intern());
        // This script spans 3708 to 12428, since 3708 + 8721 = 12429, which is where the connector
        // name starts.
        loadWebViewJs(decodeString('\0', 3708, 8721).intern(), decodeString('\0', 3691, 14).intern(), decodeString('\0', 3705, 3).intern());

        MoPubClassChecker classChecker = MoPubClassChecker.create(getAgent().isObfuscated());

        // The browser tracker is the only listener added unconditionally; a positive native ad
        // check adds two listeners.
        addAdListener(new MoPubBrowserTracker(this));

        if (classChecker.checkInterstitial()) {
            addAdListener(new MoPubAdEventHandler(this));
            int counter = branchCounterA + 39;
            branchCounterB = counter % 128;
        }

        if (classChecker.checkRewardedVideo()) {
            addAdListener(new MopubRewardedVideo(this));
        }

        if (classChecker.checkBannerWebView()) {
            addAdListener(new MoPubBannerIntegration(this));
        }

        if (classChecker.checkNativeAd()) {
            addAdListener(new MoPubNativeIntegration(this));
            addAdListener(new MoPubNativeAdHandler(this));
        }
        int counter = branchCounterA + 43;
        branchCounterB = counter % 128;
    }

    @Override
    public String getConnectorName() {
        int counter = branchCounterB + 5;
        branchCounterA = counter % 128;
        // The name occupies 12429 to 12433, the display name 12434 to 12438, and the SDK field
        // name 12439 to 12449, all adjacent in the table.
        String name = decodeString('\0', 12429, 5).intern();
        counter = branchCounterA + 19;
        branchCounterB = counter % 128;
        return name;
    }

    @Override
    public String getConnectorDisplayName() {
        int counter = branchCounterA + 119;
        branchCounterB = counter % 128;
        String name = decodeString('\0', 12434, 5).intern();
        counter = branchCounterB + 81;
        branchCounterA = counter % 128;
        // When the counter is even, this dereferences null and throws a NullPointerException.
        // The two counters keep opposite parities, so the counter is odd here and this never runs.
        if (counter % 2 == 0) {
            ((MoPubConnector) null).superHashCode();
        }
        return name;
    }

    @Override
    public String getConnectorVersion() {
        int counter = branchCounterB + 41;
        branchCounterA = counter % 128;
        // This reads TracebackMoPub's constant, not the static field of the same name declared in
        // this class.
        String version = TracebackMoPub.CONNECTOR_VERSION;
        if (counter % 2 == 0) {
            int trap = 3 / 0;
        }
        return version;
    }

    @Override
    public String getSdkVersion() {
        int counter = branchCounterA + 103;
        branchCounterB = counter % 128;
        String version;
        try {
            // get(null) succeeds only for a static field. A missing field, or a value that is not
            // a String, throws inside this try and leads to the fallback.
            Field versionField = MoPub.class.getDeclaredField(decodeString('\ufae7', 12439, 11).intern());
            version = (String) versionField.get(null);
        } catch (Exception e) {
            // Fall back to the first public static final String field of MoPub
            try {
                // The modifier mask 25 is 1 + 8 + 16, which are public, static and final in
                // java.lang.reflect.Modifier.
                return (String) getAgent().getFirstFieldOfType(MoPub.class, String.class,
                        25, 0).get(null);
            } catch (IllegalAccessException e1) {
                // Only IllegalAccessException is turned into null here; any other exception from
                // the fallback leaves the method.
                return null;
            }
        }
        counter = branchCounterB + 1;
        branchCounterA = counter % 128;
        if (counter % 2 == 0) {
            ((MoPubConnector) null).superHashCode();
        }
        return version;
    }

    @Override
    public String getMinAgentVersion() {
        int counter = branchCounterB + 31;
        branchCounterA = counter % 128;
        String version = TracebackMoPub.MIN_AGENT_VERSION;
        if (counter % 2 == 0) {
            ((MoPubConnector) null).superHashCode();
        }
        counter = branchCounterA + 99;
        branchCounterB = counter % 128;
        return version;
    }

    @Override
    public String getMinSdkVersion() {
        int counter = branchCounterA + 53;
        branchCounterB = counter % 128;
        String version = TracebackMoPub.SDK_MIN_SUPPORTED_VERSION;
        counter = branchCounterB + 119;
        branchCounterA = counter % 128;
        return version;
    }

    @Override
    public String getMaxSdkVersion() {
        int counter = branchCounterA + 89;
        branchCounterB = counter % 128;
        String version = TracebackMoPub.SDK_MAX_SUPPORTED_VERSION;
        if (counter % 2 != 0) {
            ((MoPubConnector) null).superHashCode();
        }
        return version;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast to T lets checked throwables leave without being declared; the method
        // never returns normally.
        throw (T)t;
    }

    // Decodes a string of the given length starting at the given offset in the character table
    private static String decodeString(char key, int offset, int length) {
        // Each output character is the table character XORed with the low 16 bits of (resIdx *
        // decodeKey) ^ key. At resIdx 0 with key '\0' it is the table character unchanged. offset
        // + length must not exceed 12470, and a length of 0 gives an empty string.
        int counter = branchCounterB + 51;
        branchCounterA = counter % 128;
        char[] res = new char[length];
        for (int resIdx = 0; resIdx < length; resIdx++) {
            counter = branchCounterA + 63;
            branchCounterB = counter % 128;
            res[resIdx] = (char)(cipherTable[offset + resIdx]
                    ^ ((resIdx * decodeKey) ^ key));
        }
        String result = new String(res);
        counter = branchCounterB + 119;
        branchCounterA = counter % 128;
        if (counter % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }

    private int superHashCode() {
        // This calls the superclass hashCode directly, so any override in a subclass is skipped.
        return super.hashCode();
    }
}
