package com.dralatec.traceback;

/**
 * Work a connector hands to {@link ConnectorAdListener#onCallbackReceived} when an ad SDK calls it
 * back; it runs as a {@link SafeRunnable}.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
