package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists the fields of an object's class and its superclasses through the agent, as the package's
 * other field getters do, for the ad-content scan of an interstitial's Activity.
 */
final class ClassHierarchyFieldGetter implements FieldGetter {
    private final FacebookAdIntegration integration;

    ClassHierarchyFieldGetter(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final Field[] get(Object object) {
        // true includes superclass fields, so content held in a base class of the Activity is also
        // found.
        return integration.getAgent().getFields(object, true);
    }
}
