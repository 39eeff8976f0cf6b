package com.dralatec.traceback.integrations.facebookan;

import android.text.TextUtils;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * Accepts a String field that holds content, for the scan of an interstitial's Activity for the ad's
 * content, which FacebookAdIntegration then searches for the ad's URLs.
 */
final class ContentFieldChecker implements ObjectFieldChecker {

    // FacebookAdIntegration builds it with itself; the check needs nothing from it.
    ContentFieldChecker(FacebookAdIntegration integration) {
    }

    @Override
    public final boolean check(ObjectField objectField) {
        Object value = objectField.getValue();
        // Non-String values and null or empty strings are rejected, so the URL search gets only
        // text it can scan.
        return value instanceof String && !TextUtils.isEmpty((String) value);
    }
}
