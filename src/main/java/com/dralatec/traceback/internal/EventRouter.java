package com.dralatec.traceback.internal;

/**
 * Named by WebViewLayoutListener only, which keeps one; nothing in the SDK creates either.
 */
final class EventRouter {
    /**
     * The private constructor means no instance can be made here.
     */
    private EventRouter() {
    }
}
