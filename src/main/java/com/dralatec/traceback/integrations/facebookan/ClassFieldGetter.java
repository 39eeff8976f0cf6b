package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists the fields declared by an object's class (not its superclasses) through the agent, for the
 * ad-data scan of a rewarded ad's Activity.
 */
final class ClassFieldGetter implements FieldGetter {
    private final FacebookAdIntegration integration;

    ClassFieldGetter(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final Field[] get(Object object) {
        // The one-argument getFields leaves superclass fields out; the hierarchy getter passes
        // true.
        return integration.getAgent().getFields(object);
    }
}
