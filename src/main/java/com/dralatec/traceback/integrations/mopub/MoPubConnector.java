package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.DralatecConnector;

import java.nio.ByteBuffer;

/**
 * Static setup for the MoPub connector: decodes the version strings.
 */
class MoPubConnector extends DralatecConnector {
    private static int decodeOffset = 0;
    private static int decodeState;
    private static long decodeKey;
    private static char[] cipherTable;
    public static String CONNECTOR_VERSION;
    public static String MIN_AGENT_VERSION;
    public static String SDK_MIN_SUPPORTED_VERSION;
    public static String SDK_MAX_SUPPORTED_VERSION;

    static {
        try {
            decodeState = 1;
            decodeKey = -6259998585491771451L;
            // Character table that the version strings below are decoded from
            char[] table = new char[12470];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 12470);
            cipherTable = table;
            CONNECTOR_VERSION = decodeString('\u249b', 12450, 5).intern();
            MIN_AGENT_VERSION = decodeString('\u2585', 12455, 5).intern();
            SDK_MIN_SUPPORTED_VERSION = decodeString('\000', 12460, 5).intern();
            SDK_MAX_SUPPORTED_VERSION = decodeString('\u3d84', 12465, 5).intern();
            int next = decodeOffset + 77;
            decodeState = next % 128;
            if (next % 2 == 0) {}
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
}
