/*
 * Builds a table of public static strings when the class loads. The static block fills a shared
 * char table and key, then calls decode once per string with a mask char, a length and a start
 * offset into that table. Each result is interned and stored in a numbered field. decode reads
 * only the shared state, so it depends on the static block setting $table and $key before the
 * first call. Any failure during loading is rethrown unchanged through rethrow.
 */
package com.dralatec.traceback.internal;

import java.nio.ByteBuffer;

/**
 * Final with only static members, so it serves as a holder whose fields are ready as soon as the
 * class is first touched.
 */
public final class StringTable
{
    /**
     * The numbered fields are assigned once, in the static block, in order from value01 to
     * value83; they stay null only if loading fails.
     */
    public static String value01; public static String value02; public static String value03; public static String value04; public static String value05; public static String value06; public static String value07; public static String value08; public static String value09; public static String value10; public static String value11; public static String value12; public static String value13; public static String value14; public static String value15; public static String value16; public static String value17; public static String value18; public static String value19; public static String value20; public static String value21; public static String value22; public static String value23; public static String value24; public static String value25; public static String value26; public static String value27; public static String value28; public static String value29; public static String value30; public static String value31; public static String value32; public static String value33; public static String value34; public static String value35; public static String value36; public static String value37; public static String value38; public static String value39; public static String value40; public static String value41; public static String value42; public static String value43; public static String value44; public static String value45; public static String value46; public static String value47; public static String value48; public static String value49; public static String value50; public static String value51; public static String value52; public static String value53; public static String value54; public static String value55; public static String value56; public static String value57; public static String value58; public static String value59; public static String value60; public static String value61; public static String value62; public static String value63; public static String value64; public static String value65; public static String value66; public static String value67; public static String value68; public static String value69; public static String value70; public static String value71; public static String value72; public static String value73; public static String value74; public static String value75; public static String value76; public static String value77; public static String value78; public static String value79; public static String value80; public static String value81; public static String value82; public static String value83;
    // Names read elsewhere in the SDK; hidden strings, left unassigned.
    public static String ADVERTISER_ID; public static String ADVERTISER_ID_TYPE; public static String AD_ID; public static String AD_SOURCE; public static String AD_TYPE; public static String ELAPSED_TIME; public static String EVENT_AD_CLICKED; public static String EVENT_AD_CLOSED; public static String EVENT_AD_DATA_TIMED; public static String EVENT_AD_DISPLAYED; public static String EVENT_AD_METADATA; public static String EVENT_COMPLETION; public static String EVENT_DELAYED; public static String EVENT_EXPIRATION_CLEARED; public static String EVENT_IMPRESSION; public static String EVENT_INFO; public static String EVENT_MILESTONE; public static String EVENT_NOTIFICATION; public static String EVENT_PASSTHROUGH; public static String EVENT_PROGRESS; public static String EVENT_REPEAT_CLICK; public static String EVENT_STATUS; public static String EVENT_TIMED; public static String EVENT_TIMER_RESET; public static String EVENT_UNTRACKED_CLICK; public static String FALLBACK_URL; public static String FORCE_DISPLAY; public static String HIDDEN_IMPRESSION; public static String IMPLICIT_DISPLAY; public static String INSTALLED_APP_EVENT; public static String PRIMARY_URL; public static String SILENT; public static String TARGET_PACKAGE; public static String TARGET_URL; public static String TIMESTAMP; public static String adEvent; public static String adHashKey; public static String adProviderEvent; public static String adTypeKey; public static String advertiserIdTypeKey; public static String background; public static String created; public static String destroyed; public static String detailEvent; public static String extraActivityInfo; public static String extraObjectPrefix; public static String foreground; public static String keyClassName; public static String paused; public static String providerKey; public static String resumed; public static String saveInstance; public static String sourceEvent; public static String sourceKey; public static String started; public static String stopped;
    // Names the core (TracebackCore) reads; hidden strings too, unassigned like those above.
    public static String userIdKey; public static String tagsKey; public static String groupKey; public static String platformKey; public static String countryCodeKey; public static String purchaseEvent; public static String productIdKey; public static String priceKey; public static String currencyKey; public static String errorEvent; public static String tagKey; public static String messageKey; public static String detailKey; public static String stackKey; public static String extraKey; public static String eventQueueName; public static String eventKeyPrefix; public static String storeTag; public static String serverUrl; public static String stagingServerUrl; public static String attributionEvent; public static String attributionSourceKey; public static String attributionIdKey;

    /**
     * Static initializers run in text order, so this block runs before the field initializer on
     * $baseOffset; that field already holds its default of zero here, the same value the
     * initializer later writes.
     */
    static
    {
        try
        {
            $cursor = 1;
            // decode multiplies this long by the loop index and keeps only the low 16 bits of the
            // result after the XOR, so only those bits of each product reach the output.
            $key = 7068847487783169925L;
            // 1518 is the exact end of the last slice: value83 starts at 1499 with length 19, and
            // 1499 + 19 = 1518.
            char[] c = new char[1518];
            // Copies 1518 chars from the bytes of the literal, with each pair of bytes read as one
            // big-endian char (the ByteBuffer default), so the literal must supply at least 3036
            // bytes or the get call throws.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(c, 0, 1518);
            // Published only after the copy succeeds, so decode never sees a partly filled table.
            $table = c;
            // Slices are laid end to end: each offset equals the previous offset plus its length,
            // for example 0 + 47 = 47 and 47 + 48 = 95. value79 and value80 read the same slice
            // (1437, length 20), and intern makes them the same String instance.
            value01 = decode('\u060f', 47, 0).intern();value02 = decode('\0', 48, 47).intern();value03 = decode('\u9f61', 48, 95).intern();value04 = decode('\0', 48, 143).intern();value05 = decode('\0', 48, 191).intern();value06 = decode('\u655a', 50, 239).intern();value07 = decode('\u3517', 58, 289).intern();value08 = decode('\u7adc', 44, 347).intern();value09 = decode('\0', 49, 391).intern();value10 = decode('\0', 43, 440).intern();value11 = decode('\0', 42, 483).intern();value12 = decode('\ud968', 41, 525).intern();value13 = decode('\0', 48, 566).intern();value14 = decode('\0', 48, 614).intern();value15 = decode('\0', 49, 662).intern();value16 = decode('\0', 52, 711).intern();value17 = decode('\u07ae', 48, 763).intern();value18 = decode('\u164d', 13, 811).intern();value19 = decode('\ud828', 8, 824).intern();value20 = decode('\u8d8e', 10, 832).intern();value21 = decode('\u9c5a', 8, 842).intern();value22 = decode('\uc3c7', 11, 850).intern();value23 = decode('\ub751', 4, 861).intern();value24 = decode('\u5642', 4, 865).intern();value25 = decode('\u11dd', 4, 869).intern();value26 = decode('\u6a46', 2, 873).intern();value27 = decode('\0', 3, 875).intern();value28 = decode('\0', 13, 878).intern();value29 = decode('\u86bf', 13, 891).intern();value30 = decode('\0', 9, 904).intern();value31 = decode('\u8738', 8, 913).intern();value32 = decode('\0', 7, 921).intern();value33 = decode('\0', 8, 928).intern();value34 = decode('\uaadd', 6, 936).intern();value35 = decode('\u1d54', 6, 942).intern();value36 = decode('\0', 6, 948).intern();value37 = decode('\u3608', 6, 954).intern();value38 = decode('\u2f85', 6, 960).intern();value39 = decode('\0', 6, 966).intern();value40 = decode('\u7514', 6, 972).intern();value41 = decode('\uc1cf', 14, 978).intern();value42 = decode('\ueb40', 14, 992).intern();value43 = decode('\u282d', 11, 1006).intern();value44 = decode('\0', 2, 1017).intern();value45 = decode('\u8b72', 6, 1019).intern();value46 = decode('\u4be2', 6, 1025).intern();value47 = decode('\0', 8, 1031).intern();value48 = decode('\u3789', 6, 1039).intern();value49 = decode('\u6fba', 6, 1045).intern();value50 = decode('\0', 5, 1051).intern();value51 = decode('\0', 5, 1056).intern();value52 = decode('\u2db5', 5, 1061).intern();value53 = decode('\0', 5, 1066).intern();value54 = decode('\ua824', 9, 1071).intern();value55 = decode('\0', 7, 1080).intern();value56 = decode('\0', 6, 1087).intern();value57 = decode('\0', 4, 1093).intern();value58 = decode('\ub17a', 4, 1097).intern();value59 = decode('\0', 10, 1101).intern();value60 = decode('\0', 5, 1111).intern();value61 = decode('\0', 7, 1116).intern();value62 = decode('\ud5d3', 7, 1123).intern();value63 = decode('\0', 3, 1130).intern();value64 = decode('\ub74b', 23, 1133).intern();value65 = decode('\ue585', 17, 1156).intern();value66 = decode('\0', 23, 1173).intern();value67 = decode('\0', 14, 1196).intern();value68 = decode('\ud2b5', 15, 1210).intern();value69 = decode('\uda46', 18, 1225).intern();value70 = decode('\u6650', 17, 1243).intern();value71 = decode('\ue175', 16, 1260).intern();value72 = decode('\u8adf', 14, 1276).intern();decode('\u9f9d', 13, 1290).intern();value73 = decode('\uf517', 16, 1303).intern();value74 = decode('\0', 14, 1319).intern();value75 = decode('\0', 16, 1333).intern();value76 = decode('\0', 16, 1349).intern();decode('\u0ef2', 18, 1365).intern();decode('\u6862', 18, 1383).intern();value77 = decode('\ubec9', 18, 1401).intern();value78 = decode('\u77d7', 18, 1419).intern();value79 = decode('\uafc7', 20, 1437).intern();value80 = decode('\uafc7', 20, 1437).intern();value81 = decode('\u27a8', 22, 1457).intern();value82 = decode('\u15de', 20, 1479).intern();value83 = decode('\0', 19, 1499).intern();
            int tail = StringTable.$baseOffset + 53;
            $cursor = tail % 128;
        }
        catch (Throwable t)
        {
            // Because rethrow is declared to return RuntimeException, the throw statement
            // satisfies the compiler; at run time rethrow itself throws the original Throwable,
            // which the JVM reports as an initialization failure of this class.
            throw rethrow(t);
        }
    }

    // Rebuilds a string from the XOR-masked slice of the char table.
    private static String decode(char c, int len, int off)
    {
        // Length comes from the caller, so each result has exactly len chars; a zero length gives
        // an empty string without touching the table.
        char[] d = new char[len];
        int i=0;
        // The index advances inside the switch, so the loop's end depends on which branch runs.
        while (i<len)
        {
            // With $baseOffset at zero, step is always 41, which is odd, so step % 2 is 1 and the
            // default branch is the one taken.
            int step=$baseOffset+41;
            $cursor=step%128;
            switch (step%2)
            {
                case 0:
                {
                    d[i]=(char)($table[(off%i)]/(i%$key)-c);
                    i+=33;
                    break;
                }
                default:
                {
                    // Each output char mixes three inputs: the table char at off + i, the product
                    // i * $key, and the mask c. For i = 0 the product is zero, so the first char
                    // is just table[off] ^ c, and with a mask of '\0' it is the table char itself.
                    d[i]=(char)($table[(off+i)]^i*$key^c);
                    // Moving one place at a time means every index from 0 to len - 1 is written
                    // once, and the loop reads only table slots off through off + len - 1.
                    i+=1;
                }
            }
            int after=$baseOffset+43;
            $cursor=after%128;
        }
        // A new String copies the buffer, so the char array is dropped once this call returns.
        return new String(d);
    }

    /**
     * The unchecked cast is erased at compile time, so no cast check runs and the original
     * Throwable passes through as is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The declared T lets callers throw checked exceptions without a throws clause; the method
        // never returns normally.
        throw (T) thrown;
    }

    private static int $cursor;
    private static int $baseOffset=0;
    /**
     * Shared by every decode call and filled once by the static block; its slots 0 to 1517 hold
     * all the slices.
     */
    private static char[] $table;
    /**
     * Paired with $table: both must be set before the first decode call, because the static block
     * does not pass them as arguments.
     */
    private static long $key;
}
