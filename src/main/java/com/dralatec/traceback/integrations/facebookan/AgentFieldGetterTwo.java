package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists an object's fields through the agent's two-argument form, as the package's other field
 * getters do, for the ad-content scan of an interstitial's Activity.
 */
final class AgentFieldGetterTwo implements FieldGetter {
    private final FacebookAdIntegration integration;

    AgentFieldGetterTwo(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final Field[] get(Object object) {
        return integration.getAgent().getFields(object, true);
    }
}
