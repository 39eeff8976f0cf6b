/*
 * Gives DralatecConnector the Tapjoy connector's identity: initialize registers a TapjoyEvents
 * built on this connector, getSdkVersion reads Tapjoy.getVersion, and the other name and version
 * getters build their strings with decode. The static phaseA and phaseB counters are shared by
 * every instance and method. Each call sets one counter from the other modulo 128, so which branch
 * a getter takes, and for some getters whether it returns or throws, depends on the calls made
 * before it.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;
import com.tapjoy.Tapjoy;

public class TapjoyConnectorBase extends DralatecConnector {

    // Counters updated on every call; their parity selects between branches.
    private static int phaseA = 0;
    private static int phaseB = 1;
    private static char[] charTable = {};
    /**
     * Checked first in decode and never reassigned here, so decode always takes the byteInput
     * branch and leaves indexInput and charInput unused.
     */
    private static boolean useDirectTable = true;
    private static boolean useIndexTable = true;
    /**
     * Subtracted from every char looked up in charTable before it is stored in the result.
     */
    private static int charOffset = 2;

    // Rebuilds a string from the character table, reading the input from its end.
    static String decode(String charInput, int offset, int[] indexInput, String byteInput) {
        try {
            int i = 0;
            byte[] bytes;
            if (byteInput != null) {
                bytes = byteInput.getBytes("");
            } else {
                bytes = null;
            }
            char[] chars;
            if (charInput != null) {
                chars = charInput.toCharArray();
                int next = TapjoyConnectorBase.phaseB + 9;
                // A non-null charInput also advances phaseA from phaseB, even though the byte
                // branch ignores chars.
                TapjoyConnectorBase.phaseA = next % 128;
            } else {
                chars = null;
            }
            final char[] table = TapjoyConnectorBase.charTable;
            final int len;
            if (TapjoyConnectorBase.useDirectTable) {
                int next = TapjoyConnectorBase.phaseA + 31;
                TapjoyConnectorBase.phaseB = next % 128;
                len = bytes.length;
                final char[] bytedChars = new char[len];
                // When next is even the loop starts at 1, so slot 0 keeps the zero char; for
                // example phaseA 1 gives next 32 and skips slot 0.
                if (next % 2 == 0) {
                    i = 1;
                }
                for (; i < len; i++) {
                    // This branch adds offset to the byte, while the two branches below subtract
                    // offset from the element.
                    bytedChars[i] = (char) (table[offset + bytes[len - 1 - i]] - TapjoyConnectorBase.charOffset);
                }
                return new String(bytedChars);
            }
            if (!TapjoyConnectorBase.useIndexTable) {
                len = indexInput.length;
                final char[] indexedChars = new char[len];
                for (; i < len; i++) {
                    indexedChars[i] = (char) (table[indexInput[len - 1 - i] - offset] - TapjoyConnectorBase.charOffset);
                }
                return new String(indexedChars);
            }
            len = chars.length;
            final char[] tableChars = new char[len];
            for (; i < len; i++) {
                tableChars[i] = (char) (table[chars[len - 1 - i] - offset] - TapjoyConnectorBase.charOffset);
            }
            return new String(tableChars);
        } catch (Throwable thrown) {
            // Any failure, checked or unchecked, leaves through rethrow without being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws its argument under an unchecked cast to T, so checked exceptions escape without a
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(t) so
     * the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public TapjoyConnectorBase(Context ctx, IAgent agent) {
        super(ctx, agent);
    }

    @Override
    public void initialize() {
        // After registering the listener, phaseA is set from phaseB; with phaseB still at its
        // initial 1, phaseA becomes 72.
        addAdListener(new TapjoyEvents(this));
        int next = TapjoyConnectorBase.phaseB + 71;
        TapjoyConnectorBase.phaseA = next % 128;
    }

    @Override
    public String getConnectorName() {
        int next = TapjoyConnectorBase.phaseA + 19;
        TapjoyConnectorBase.phaseB = next % 128;
        // This getter has no branch, so offset 127 is used whatever the counters hold.
        String name = decode(null, 127, null, "").intern();
        int after = TapjoyConnectorBase.phaseB + 11;
        TapjoyConnectorBase.phaseA = after % 128;
        return name;
    }

    @Override
    public String getConnectorDisplayName() {
        int next = TapjoyConnectorBase.phaseB + 101;
        TapjoyConnectorBase.phaseA = next % 128;
        // An odd next picks offset 117 (phaseB 2 gives 103); an even next picks 127 (phaseB 1
        // gives 102).
        switch ((next % 2 != 0) ? 0 : 1) {
            case 1: {
                return decode(null, 127, null, "").intern();
            }
            default: {
                return decode(null, 117, null, "").intern();
            }
        }
    }

    @Override
    public String getConnectorVersion() {
        int next = TapjoyConnectorBase.phaseB + 45;
        TapjoyConnectorBase.phaseA = next % 128;
        String version;
        // An odd next uses offset 104 and an even one uses 127; phaseB 0 gives next 45, so 104.
        switch ((next % 2 != 0) ? 1 : 0) {
            case 1: {
                version = decode(null, 104, null, "").intern();
                break;
            }
            default: {
                version = decode(null, 127, null, "").intern();
                break;
            }
        }
        int after = TapjoyConnectorBase.phaseB + 97;
        TapjoyConnectorBase.phaseA = after % 128;
        return version;
    }

    @Override
    public String getSdkVersion() {
        int next = TapjoyConnectorBase.phaseA + 97;
        TapjoyConnectorBase.phaseB = next % 128;
        String version = Tapjoy.getVersion();
        int after = TapjoyConnectorBase.phaseB + 5;
        TapjoyConnectorBase.phaseA = after % 128;
        // after is phaseA plus 102, reduced modulo 128, so it has phaseA's parity: an even phaseA
        // returns the SDK version and an odd one throws NullPointerException.
        switch ((after % 2 != 0) ? 1 : 0) {
            case 1: {
                throw new NullPointerException();
            }
            default: {
                return version;
            }
        }
    }

    @Override
    public String getMinAgentVersion() {
        int next = TapjoyConnectorBase.phaseA + 15;
        TapjoyConnectorBase.phaseB = next % 128;
        String version;
        // An even next selects offset 62 and an odd next selects 127.
        switch ((next % 2 == 0) ? 0 : 1) {
            case 1: {
                version = decode(null, 127, null, "").intern();
                break;
            }
            default: {
                version = decode(null, 62, null, "").intern();
                break;
            }
        }
        int after = TapjoyConnectorBase.phaseA + 59;
        TapjoyConnectorBase.phaseB = after % 128;
        // next and after differ by 44 and no counter changes between them, so they share parity:
        // the offset-62 path always ends in ArithmeticException, and only the offset-127 result is
        // ever returned.
        switch ((after % 2 != 0) ? 0 : 1) {
            case 1: {
                throw new ArithmeticException("/ by zero");
            }
            default: {
                return version;
            }
        }
    }

    @Override
    public String getMinSdkVersion() {
        int next = TapjoyConnectorBase.phaseA + 27;
        TapjoyConnectorBase.phaseB = next % 128;
        // An even next maps to 98 and the default branch (offset 102); an odd next maps to 55
        // (offset 127).
        switch ((next % 2 == 0) ? 98 : 55) {
            case 55: {
                return decode(null, 127, null, "").intern();
            }
            default: {
                return decode(null, 102, null, "").intern();
            }
        }
    }

    @Override
    public String getMaxSdkVersion() {
        int next = TapjoyConnectorBase.phaseA + 87;
        TapjoyConnectorBase.phaseB = next % 128;
        String version = decode(null, 127, null, "").intern();
        int after = TapjoyConnectorBase.phaseA + 107;
        TapjoyConnectorBase.phaseB = after % 128;
        // phaseA is unchanged since next, so after has the opposite parity of phaseA: an even
        // phaseA returns the string and an odd one throws NullPointerException.
        switch ((after % 2 == 0) ? 0 : 1) {
            case 0: {
                throw new NullPointerException();
            }
            default: {
                return version;
            }
        }
    }
}
