/*
 * Hooks the static map in which the ads SDK records views registered for a NativeAd, so that each
 * new registration leads to that ad's AdListener being wrapped in a NativeAdListenerWrapper. The
 * constructor finds the map through findRegisteredViewsField and swaps in a WeakHashMap subclass
 * whose put schedules the wrapping on the main thread. The ad is taken from the stored value or
 * found by a field scan. Its listener is then replaced through a cached direct field
 * (findListenerField) or a deeper scan (wrapListenerByScan). Failures at each step are caught and
 * passed to the agent's error reporting instead of being thrown.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;

import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;

class NativeAdIntegration extends FacebookNativeAdsIntegration {

    /**
     * Used by decryptString twice: as the seed handed to CharPermuter.permuteChars and as the
     * per-position factor mixed into each character.
     */
    private static long xorKey = 8231992415015778896L;

    /**
     * These four chars are passed together as the key to TeaCharCipher.decryptBlock for every
     * two-char block in decryptBlockString.
     */
    private static char blockKey1 = '\u5b00';
    private static char blockKey2 = '\ud2ae';
    private static char blockKey3 = '\ue192';
    private static char blockKey4 = '\uf989';

    NativeAdIntegration(FacebookAdsConnector connector) {
        super(connector);

        // The map swap runs inside runOnMainThread, and any exception from the reflection is
        // caught below and reported, so building this integration never fails because of it.
        runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    // A null result means neither lookup strategy found a map, and no hook is
                    // installed.
                    Field field = findRegisteredViewsField();
                    if (field != null) {
                        field.setAccessible(true);

                        // The field is static, so get and set take null as the target; the cast is
                        // unchecked and relies on the found field holding View-to-WeakReference
                        // entries.
                        final WeakHashMap<View, WeakReference<Object>> map =
                                (WeakHashMap<View, WeakReference<Object>>) field.get(null);

                        // The replacement is built from the current map, so views registered
                        // before the swap keep their entries; only later put calls reach the
                        // override.
                        Map<View, WeakReference<Object>> wrapperMap =
                                new WeakHashMap<View, WeakReference<Object>>(map) {

                                    @Override
                                    public WeakReference<Object> put(View key,
                                                                     final WeakReference<Object> weakNativeAd) {

                                        // The wrapping is queued through runOnMainThread rather
                                        // than done inline, and the put below stores the entry in
                                        // either case.
                                        runOnMainThread(new SafeRunnable() {
                                            @Override
                                            public void safeRun() {
                                                // Either the reference or its target may be missing
                                                // or already cleared, in which case nothing is
                                                // wrapped for this view.
                                                if (weakNativeAd != null) {
                                                    Object obj = weakNativeAd.get();
                                                    if (obj != null) {
                                                        NativeAd nativeAd = null;

                                                        // In case we can't pick it very easily, do a scan of the ad object
                                                        if (obj instanceof NativeAd) {
                                                            nativeAd = (NativeAd)obj;
                                                        } else {
                                                            // When the stored object is not itself a NativeAd,
                                                            // its fields are searched for one whose declared
                                                            // type is exactly NativeAd; subclasses of NativeAd
                                                            // do not match this check.
                                                            ObjectField adField = getAgent().getObjectField(obj, new ObjectFieldChecker() {
                                                                @Override
                                                                public boolean check(ObjectField objectField) {
                                                                    return objectField.getField().getType().equals(NativeAd.class);
                                                                }
                                                            }, new FieldGetter() {
                                                                @Override
                                                                public Field[] get(Object object) {
                                                                    return getAgent().getFields(object, true);
                                                                }
                                                            }, getTrackedFieldNames(), 2);

                                                            if (adField != null) {
                                                                nativeAd = (NativeAd)adField.getValue();
                                                            }
                                                        }

                                                        if (nativeAd != null) {

                                                            boolean success = false;
                                                            // Now try to wrap the field.
                                                            // First try to get the field directly
                                                            Field field = findListenerField(nativeAd);
                                                            if (field != null) {
                                                                success = wrapListenerField(nativeAd, field);
                                                            } else {
                                                                success = wrapListenerByScan(nativeAd);
                                                            }

                                                            // A second pass is queued through postOnMainThread
                                                            // only after the first one succeeded; its result is
                                                            // not used, and a listener that is already wrapped
                                                            // is left alone.
                                                            if (success) {
                                                                // Repeat the wrapping in a later main thread pass
                                                                final NativeAd finalNativeAd = nativeAd;
                                                                postOnMainThread(new SafeRunnable() {
                                                                    @Override
                                                                    public void safeRun() {
                                                                        boolean success = false;
                                                                        Field field = findListenerField(finalNativeAd);
                                                                        if (field != null) {
                                                                            success = wrapListenerField(finalNativeAd, field);
                                                                        } else {
                                                                            success = wrapListenerByScan(finalNativeAd);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });


                                        // Delegating to super keeps the map holding the same
                                        // entries it would without the hook and returns the
                                        // previous value as a normal put does.
                                        return super.put(key, weakNativeAd);
                                    }
                                };

                        // After this write, the SDK's later inserts into the static map go through
                        // the overridden put.
                        field.set(null, wrapperMap);
                    }

                } catch (Exception e) {
                    // Errors during hook setup are reported to the agent with decoded labels, and
                    // the hook is skipped.
                    getAgent().sendErrorForIntegration(decryptBlockString("").intern(),
                            decryptBlockString("").intern(),
                            decryptBlockString("").intern(), e);
                }
            }
        });
    }

    final Field findRegisteredViewsField() {
        try {
            // Static WeakHashMap field found directly on NativeAd
            Field field = getAgent().getFirstFieldOfType(NativeAd.class, WeakHashMap.class, Modifier.STATIC, 0);
            if (field != null) {

                return field;
            }

            // Second strategy: take the first field of NativeAd, whatever its type, and look for a
            // static WeakHashMap on that field's declared class.
            Field holderField = getAgent().getFirstFieldOfType(NativeAd.class, Object.class, false);
            if (holderField != null) {
                return getAgent().getFirstFieldOfType(holderField.getType(),
                        WeakHashMap.class, Modifier.STATIC, 0);
            }

            return null;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString("").intern(),
                    decryptString("").intern(),
                    decryptString("").intern(), e);
            return null;
        }
    }

    private static Field listenerField = null;
    /**
     * The result is kept in a static field shared by all instances, so the first non-null lookup
     * is reused for every later ad. A null result is not cached, so the lookup is retried on the
     * next call.
     */
    private Field findListenerField(NativeAd nativeAd) {
        if (listenerField == null) {
            listenerField = getAgent().getFirstFieldOfType(nativeAd, AdListener.class);
            if (listenerField != null) {
                listenerField.setAccessible(true);
            }
        }
        return listenerField;
    }

    /**
     * Returns true both when it installs a wrapper and when the listener is already a
     * NativeAdListenerWrapper, so repeated calls never nest wrappers; false only when reading or
     * writing the field throws.
     */
    final boolean wrapListenerField(NativeAd nativeAd, Field listenersField) {
        try {
            AdListener listener = (AdListener)listenersField.get(nativeAd);
            if (!(listener instanceof NativeAdListenerWrapper)) {
                listenersField.set(nativeAd, new NativeAdListenerWrapper(listener));
            }
            return true;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString("").intern(),
                    decryptString("").intern(),
                    decryptString("").intern(), e);
            return false;
        }
    }
    
    /**
     * Unlike wrapListenerField, this returns false when no listener field is found or when the
     * listener is already wrapped, so true means a new wrapper was just installed.
     */
    private boolean wrapListenerByScan(NativeAd nativeAd) {
        try {
            ObjectField listenerField = getAgent().getObjectField(nativeAd, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    return objectField.getField().getType().equals(AdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object object) {
                    return getAgent().getFields(object, true);
                }
            }, getTrackedFieldNames(), 3);

            if (listenerField != null) {
                // The scan result may be a private field, so access is opened before its value is
                // read and replaced.
                listenerField.getField().setAccessible(true); // make the field accessible
                AdListener listener = (AdListener)listenerField.getValue();
                if (!(listener instanceof NativeAdListenerWrapper)) {
                    listenerField.setValue(new NativeAdListenerWrapper(listener));
                    return true;
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString("").intern(),
                    decryptString("").intern(),
                    decryptString("").intern(), e);
        }
        return false;
    }

    /**
     * All hooking happens in the constructor, so these lifecycle callbacks have nothing to set up
     * or tear down.
     */
    @Override
    public void setupListeners() {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void register() {

    }

    /**
     * Wraps an existing listener, which may be null if the field was unset; through shouldReport,
     * only events whose Ad is a NativeAd are marked for reporting.
     */
    final class NativeAdListenerWrapper extends AdListenerWrapper {

        NativeAdListenerWrapper(AdListener listener) {
            super(listener);
        }

        @Override
        public boolean shouldReport(Ad ad) {
            return ad instanceof NativeAd;
        }
    }

    /**
     * The permuted first four chars act as a per-string key. Each later char at index i is XORed
     * with permuted[i % 4] and with (i - 4) * xorKey cut to a char. For a 10-char input, index 5
     * mixes with permuted[1] and 1 * xorKey, and the result holds the six chars from index 4 to 9.
     */
    static String decryptString(String input) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] permutedChars = CharPermuter.permuteChars(xorKey, chars);
        for (int i = 4; i < permutedChars.length; i++) {
            permutedChars[i] = (char) (permutedChars[i] ^ permutedChars[i % 4] ^ (i - 4) * xorKey);
        }
        return new String(permutedChars, 4, permutedChars.length - 4);
    }

    // Decodes the input two chars at a time; the first decoded char holds the string length
    private static String decryptBlockString(String input) {
        // Blocks are read in pairs, so the input is expected to have an even number of chars.
        char[] chars = input != null ? input.toCharArray() : null;
        char[] decrypted = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            TeaCharCipher.decryptBlock(pair, blockKey1, blockKey2, blockKey3, blockKey4);
            decrypted[i] = pair[0];
            decrypted[i + 1] = pair[1];
        }
        // The leading decoded char gives the number of chars to keep. For example, a first char of
        // 5 returns decoded chars 1 to 5, and the padding after them is dropped.
        char length = decrypted[0];
        return new String(decrypted, 1, length);
    }

}
