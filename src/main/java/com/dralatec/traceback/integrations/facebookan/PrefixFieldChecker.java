package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Accepts a String field that starts like an ad URL (AdEventBuilder.isValidAdUrl), for the scan of
 * a rewarded ad's Activity for the ad's destination URL.
 */
final class PrefixFieldChecker implements ObjectFieldChecker {

    // FacebookAdIntegration builds it with itself; the check needs nothing from it.
    PrefixFieldChecker(FacebookAdIntegration integration) {
    }

    @Override
    public final boolean check(ObjectField objectField) {
        Object value = objectField.getValue();
        // A null value or a non-String fails the instanceof test, so isValidAdUrl is only ever
        // handed a String.
        return value instanceof String && AdEventBuilder.isValidAdUrl((String) value);
    }
}
