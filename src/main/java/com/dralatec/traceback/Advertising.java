package com.dralatec.traceback;

/**
 * The kinds of ads and advertiser ids the SDK reports; each is sent as its int value (one bit per ad
 * type).
 */
public final class Advertising {

    private Advertising() {
    }

    /**
     * Each value is a distinct power of two, so several types fit in one bit mask.
     */
    public enum AdType {
        BANNER(1), INTERSTITIAL(2), VIDEO(4), REWARDED_VIDEO(8), NATIVE(16), NATIVE_HTML(32), OFFER_WALL(64),
        EXTERNAL(128);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type sent as the given value, or null for a value no type has. */
        public static AdType fromInt(int value) {
            // Matches one exact value only: a combined mask such as 3 (BANNER plus INTERSTITIAL)
            // gives null.
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * These values are plain numbers 1 to 3, not bits, so they cannot be combined.
     */
    public enum AdvertiserIdType {
        PACKAGE_NAME(1), AMAZON_ID(2), DOMAIN(3);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
