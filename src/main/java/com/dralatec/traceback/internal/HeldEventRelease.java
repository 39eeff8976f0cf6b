package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs once the start is over: when it went through, the held-back events go on and the worker starts;
 * either way, later events are no longer held back.
 */
final class HeldEventRelease extends SafeRunnable {
    private AttributionCallback owner;

    HeldEventRelease(AttributionCallback core) {
        owner = core;
    }

    @Override
    public final void safeRun() {
        boolean started = AttributionCallback.hasStarted(owner);
        if (started) {
            for (Event event : AttributionCallback.heldEvents(owner)) {
                AttributionCallback.dispatcher(owner).dispatch(event);
            }
        }

        synchronized (owner) {
            AttributionCallback.stopHolding(owner);
        }

        if (started) {
            AttributionCallback.startWorker(owner);
        }
    }
}
