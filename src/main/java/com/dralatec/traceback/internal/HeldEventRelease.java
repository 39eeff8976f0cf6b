package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs once the start is over: when it went through, the held-back events go on and the worker starts;
 * either way, later events are no longer held back.
 */
final class HeldEventRelease extends SafeRunnable {
    private TracebackCore owner;

    HeldEventRelease(TracebackCore core) {
        owner = core;
    }

    @Override
    public final void safeRun() {
        boolean started = TracebackCore.hasStarted(owner);
        // Held events are passed on only when the start went through; otherwise they are never
        // dispatched.
        if (started) {
            for (Event event : TracebackCore.heldEvents(owner)) {
                TracebackCore.dispatcher(owner).dispatch(event);
            }
        }

        // Holding stops even after a failed start, so later events are never held back.
        synchronized (owner) {
            TracebackCore.stopHolding(owner);
        }

        // The worker starts only after every held event has been dispatched.
        if (started) {
            TracebackCore.startWorker(owner);
        }
    }
}
