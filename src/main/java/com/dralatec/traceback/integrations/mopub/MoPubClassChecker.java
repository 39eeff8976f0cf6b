package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.LogUtils;

/**
 * This class checks for existence of MoPub classes.
 *
 * For the lookup through Java Reflection see {@link EncodedClassProvider}.
 */

abstract class MoPubClassChecker {
    static MoPubClassChecker create(boolean useDirectClasses) {
        return useDirectClasses ? new DirectClassProvider() : new EncodedClassProvider();
    }
    private static int charOffset = 45;

    /**
     * Checks for existence of the following Core Ad Format class:
     * <li> {@link com.mopub.mobileads.MoPubInterstitial}
     *
     * @return {@code true} if the class exists; {@code false} otherwise.
     */
    final boolean checkInterstitial() {
        try {
            getInterstitialClass();
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 141, 8, 28, true).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 140, 23, 33, true).intern());
            return false;
        }
        return true;
    }

    /**
     * Checks for existence of the following Video classes:
     * <li> {@link com.mopub.mobileads.MoPubRewardedVideos}
     *
     * @return {@code true} if the classes exist; {@code false} otherwise.
     */
    final boolean checkRewardedVideo() {
        try {
            getRewardedVideoClass();
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 13, 30, false).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 20, 35, false).intern());
            return false;
        }
        return true;
    }

    /**
     * Checks for existence of the following Banner classes:
     * <li> {@link com.mopub.mobileads.HtmlBannerWebView}
     *
     * @return {@code true} if the classes exist; {@code false} otherwise.
     */
    final boolean checkBannerWebView() {
        boolean found = true;
        try {
            getBannerWebViewClass();
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 4, 22, true).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 5, 27, false).intern());
            found = false;
        }
        return found;
    }

    /**
     * Checks for existence of the following Native Ad classes:
     * <li> {@link com.mopub.nativeads.NativeAd}
     *
     * @return {@code true} if the classes exist; {@code false} otherwise.
     */
    final boolean checkNativeAd() {
        boolean found = true;
        try {
            getNativeAdClass();
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 16, 22, true).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString("", 139, 17, 30, false).intern(), decodeString("", 137, 17, 27, false).intern());
            found = false;
        }
        return found;
    }

    abstract Class getInterstitialClass() throws ClassNotFoundException;

    abstract Class getRewardedVideoClass() throws ClassNotFoundException;

    abstract Class getBannerWebViewClass() throws ClassNotFoundException;

    abstract Class getNativeAdClass() throws ClassNotFoundException;

    // Shifts each char, rotates the result left by 'rotation' places and optionally reverses it.
    private static String decodeString(String str, int offset, int rotation, int length, boolean reverse) {
        char[] charArray = str != null ? str.toCharArray() : null;
        char[] shifted = new char[length];
        int index = 0;
        while (index < length) {
            shifted[index] = (char) (charArray[index] + offset);
            shifted[index] = (char) (shifted[index] - charOffset);
            index++;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        if (!reverse) {
            return new String(shifted);
        }
        char[] reversed = new char[length];
        for (int i = 0; i < length; i++) {
            reversed[i] = shifted[(length - i) - 1];
        }
        return new String(reversed);
    }

    /**
     * Provides the classes directly.
     */
    static final class DirectClassProvider extends MoPubClassChecker {
        @Override
        protected final Class getInterstitialClass() {
            return MoPubInterstitial.class;
        }

        @Override
        protected final Class getRewardedVideoClass() {
            return MoPubRewardedVideos.class;
        }

        @Override
        protected final Class getBannerWebViewClass() {
            return HtmlBannerWebView.class;
        }

        @Override
        protected final Class getNativeAdClass() {
            return NativeAd.class;
        }
    }

    /**
     * This implementation uses Java Reflection to look up the classes by encoded names.
     */
    static final class EncodedClassProvider extends MoPubClassChecker {
        private static char[] cipherTable = {};
        private static char gridSize = '\u0006';

        @Override
        protected final Class getInterstitialClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(37, (byte) 48, "").intern());
        }

        @Override
        protected final Class getRewardedVideoClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(39, (byte) 59, "").intern());
        }

        @Override
        protected final Class getBannerWebViewClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(37, (byte) 34, "").intern());
        }

        @Override
        protected final Class getNativeAdClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(28, (byte) 126, "").intern());
        }

        /**
         * Performs a digraph-based decryption.
         *
         * @param len    The length of the input char array.
         * @param subKey The key used to "decrypt" the string.
         * @param encoded The input string.
         * @return The decoded string.
         */
        private static String decodeClassName(int len, byte subKey, String encoded) {
            char[] source = encoded != null ? encoded.toCharArray() : null;
            char[] table = cipherTable;
            char size = gridSize;
            char[] result = new char[len];

            if (len % 2 != 0) {
                int endIndex = --len;
                result[endIndex] = (char) (source[endIndex] - subKey);
            }

            if (len > 1) {
                for (int i = 0; i < len; i += 2) {
                    char first = source[i];
                    char second = source[i + 1];

                    if (first == second) {
                        result[i] = (char) (first - subKey);
                        result[i + 1] = (char) (second - subKey);
                    } else {
                        int row1 = IntMath.divide(first, size);
                        int col1 = IntMath.remainder(first, size);
                        int row2 = IntMath.divide(second, size);
                        int col2 = IntMath.remainder(second, size);

                        if (col1 == col2) {
                            row1 = IntMath.wrapDecrement(row1, size);
                            row2 = IntMath.wrapDecrement(row2, size);

                            int firstIndex = IntMath.multiplyAdd(row1, col1, size);
                            int secondIndex = IntMath.multiplyAdd(row2, col2, size);

                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        } else if (row1 == row2) {
                            col1 = IntMath.wrapDecrement(col1, size);
                            col2 = IntMath.wrapDecrement(col2, size);

                            int firstIndex = IntMath.multiplyAdd(row1, col1, size);
                            int secondIndex = IntMath.multiplyAdd(row2, col2, size);

                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        } else {
                            int firstIndex = IntMath.multiplyAdd(row1, col2, size);
                            int secondIndex = IntMath.multiplyAdd(row2, col1, size);

                            result[i] = table[firstIndex];
                            result[i + 1] = table[secondIndex];
                        }
                    }
                }
            }

            return new String(result);
        }
    }
}
