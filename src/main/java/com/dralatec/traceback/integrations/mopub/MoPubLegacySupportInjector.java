/*
 * Replaces the static WeakHashMap field of the native ad view helper class with a
 * TrackingNativeAdMap that wraps the current contents, so every later put of a view-ad pair is
 * also reported to the owning MoPubNativeIntegration. The agent finds the field by its type and
 * the static modifier. The field is then made accessible, read with a null receiver and
 * overwritten. Any throwable thrown along the way is sent to the agent as an integration error,
 * with text produced by the decrypt helper.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.TBNativeAdViewHelper;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

final class MoPubLegacySupportInjector extends SafeRunnable {
    private static int branchCounterA = 0;
    private static int branchCounterB = 1;
    private static long xorKey = -2045871965665773500L;
    /**
     * Reached back through TrackingNativeAdMap.parent to report each ad stored in the swapped map.
     */
    final MoPubNativeIntegration integration;

    MoPubLegacySupportInjector(MoPubNativeIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final void safeRun() {
        try {
            // Swap the helper's static view-to-ad map for one that reports new ads
            Field viewToAdMapField =
                    integration
                            .getAgent()
                            .getFirstFieldOfType(
                                    TBNativeAdViewHelper.nativeAdViewHelperClass(),
                                    WeakHashMap.class,
                                    Modifier.STATIC,
                                    0);
            // Lets the get and set below work even when the field is not public.
            viewToAdMapField.setAccessible(true);

            // The field is static, so the receiver is null; the current map is kept so its entries
            // carry over.
            WeakHashMap viewToAdMap = (WeakHashMap) viewToAdMapField.get(null);
            // The WeakHashMap copy constructor copies the existing entries, so only puts made
            // after this swap are reported.
            viewToAdMapField.set(null, new TrackingNativeAdMap(this, viewToAdMap));

        } catch (Throwable t) {
            // A failure in finding, reading or replacing the field lands here and is reported with
            // its throwable instead of being rethrown.
            integration.getAgent()
                    .sendErrorForIntegration(
                            decrypt("").intern(),
                            decrypt("").intern(),
                            decrypt("").intern(),
                            t);
            return;
        }
        int i = branchCounterA + 93;
        branchCounterB = i % 128;
        if (i % 2 == 0) {
            ((MoPubLegacySupportInjector) null).superHashCode();
        }
    }

    // Decodes an encoded string: the first char is the key, the rest is XOR-encoded
    private static String decrypt(String s) {
        int i = branchCounterA + 121;
        branchCounterB = i % 128;
        char[] chars;
        if (s != null) {
            int j = branchCounterA + 119;
            branchCounterB = j % 128;
            chars = s.toCharArray();
            if (j % 2 == 0) {
                ((MoPubLegacySupportInjector) null).superHashCode();
            }
        } else {
            chars = null;
        }
        char key = chars[0];
        // The output is one char shorter because the first input char serves only as the key.
        char[] result = new char[chars.length - 1];
        for (int k = 1; k < chars.length; k++) {
            // The long result of the XORs is cast to int and then to char, so only its low 16 bits
            // survive.
            result[k - 1] = (char) (int) (chars[k] ^ k * key ^ xorKey);
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
