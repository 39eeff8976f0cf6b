package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class AttributionCallback$1 extends SafeRunnable {
    private AttributionCallback owner;

    AttributionCallback$1(AttributionCallback attributionCallback) {
        owner = attributionCallback;
    }

    @Override
    public final void safeRun() {
        boolean didValidationSucceed = AttributionCallback.access$8200(owner);
        if (didValidationSucceed) {
            for (Event callbackEvent : AttributionCallback.access$8000(owner)) {
                AttributionCallback.access$7500(owner).dispatch(callbackEvent);
            }
        }

        synchronized (owner) {
            AttributionCallback.access$9000(owner);
        }

        if (didValidationSucceed) {
            AttributionCallback.access$9400(owner);
        }
    }
}
