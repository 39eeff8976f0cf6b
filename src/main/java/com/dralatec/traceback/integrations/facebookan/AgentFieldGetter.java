package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists an object's fields through the agent, for the ad-data scan of a rewarded ad's Activity.
 */
final class AgentFieldGetter implements FieldGetter {
    private final FacebookAdIntegration integration;

    AgentFieldGetter(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final Field[] get(Object object) {
        return integration.getAgent().getFields(object);
    }
}
