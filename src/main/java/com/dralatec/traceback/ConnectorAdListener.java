package com.dralatec.traceback;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatec.traceback.internal.TraceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base of every connector's ad listener: it reaches the agent and the connector's scripts, listens
 * to the SDK's local events and sends its own.
 */
public abstract class ConnectorAdListener {

    // The SDK's event names and event keys; their values are hidden strings, like StringTable's.
    public String EVENT_AD_CLICKED; public String EVENT_AD_CLOSED; public String EVENT_AD_DISPLAYED;
    public String EVENT_AD_EXPANDED; public String EVENT_BROWSER_CLICKED; public String EVENT_BROWSER_CLOSED;
    public String EVENT_BROWSER_DISPLAYED; public String EVENT_CLICK_EXTRA; public String EVENT_CUSTOM;
    public String EVENT_IMP_EXTRA; public String EVENT_INTG_AD_CLICKED; public String EVENT_INTG_AD_CLOSED;
    public String EVENT_INTG_AD_DISPLAYED; public String EVENT_INTG_AD_DISPLAYED_EXTRA;
    public String EVENT_VIDEO_COMPLETED; public String EVENT_VIDEO_SKIPPED; public String EVENT_VIDEO_STARTED;
    public String EVENT_KEY_AD_HASH; public String EVENT_KEY_AD_PACKAGE; public String EVENT_KEY_AD_TYPE;
    public String EVENT_KEY_ADVERTISER_ID; public String EVENT_KEY_ADVERTISER_ID_SOURCE;
    public String EVENT_KEY_ADVERTISER_ID_TYPE; public String EVENT_KEY_CLICK_SOURCE; public String EVENT_KEY_CLICK_URL;
    public String EVENT_KEY_DESTINATION_URL; public String EVENT_KEY_EMPTY; public String EVENT_KEY_FINAL_URL;
    public String EVENT_KEY_FORCE_SEND_EVENT; public String EVENT_KEY_IMP_EXTRA_SOURCE; public String EVENT_KEY_INTEGRATION;
    public String EVENT_KEY_IS_REDIRECT; public String EVENT_KEY_IV; public String EVENT_KEY_PLGN; public String EVENT_KEY_SIV;
    public String EVENT_KEY_SOURCE_URL; public String EVENT_KEY_TIMESTAMP;

    private DralatecConnector connector;
    /**
     * Every receiver added through registerForEvent, kept so unregisterFromAllEvents can remove
     * them all; all access is synchronized on the list itself.
     */
    private List<LocalEvent> events = new ArrayList<LocalEvent>();

    public ConnectorAdListener(DralatecConnector connector) {
        this.connector = connector;
    }

    /** Hands the listener configs to the agent. */
    public abstract void setupListeners();

    /** Registers for the events the configs make the agent send. */
    public abstract void register();

    public abstract void destroy();

    public DralatecConnector getConnector() {
        return connector;
    }

    public IAgent getAgent() {
        return connector.getAgent();
    }

    public String getWebViewJs() {
        return connector.getCurrentWebViewJs();
    }

    public void callUtilsJsFunction(JsCallback callback, String functionName, Object... args) {
        connector.callJsFunction(callback, functionName, args);
    }

    /**
     * The receiver is recorded only after registering; if registering throws, the list stays
     * unchanged.
     */
    public void registerForEvent(String name, LocalEvent event) {
        TraceUtils.registerEventReceiver(connector.getContext(), name, event);
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Unregisters from the local broadcast manager, the same one LocalEventManager.post sends
     * through. The list is then emptied, so a second call does nothing.
     */
    public void unregisterFromAllEvents() {
        synchronized (events) {
            for (LocalEvent event : events) {
                LocalBroadcastManager.getInstance(connector.getContext()).unregisterReceiver(event);
            }
            events.clear();
        }
    }

    /**
     * data must not be null, because post calls data.toString().
     */
    public void sendEvent(String name, JSONObject data) {
        LocalEventManager.post(connector.getContext(), name, data);
    }

    /** Always queued to the main thread. */
    public void postOnMainThread(SafeRunnable runnable) {
        getAgent().getMainHandler().post(runnable);
    }

    /** Run at once when already on the main thread, else queued to it. */
    public void runOnMainThread(SafeRunnable runnable) {
        // The main thread is found by comparing loopers; a thread with no looper counts as off the
        // main thread and gets the runnable queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    /** An ad SDK's callback is handled on the connector thread. */
    public void onCallbackReceived(CallbackSafeRunnable runnable) {
        onCallbackReceived(runnable, false);
    }

    /** With now set, the callback is handled at once, on the calling thread (clicks). */
    public void onCallbackReceived(CallbackSafeRunnable runnable, boolean now) {
        // With now set, the work finishes before this method returns, ahead of anything already
        // queued on the connector handler.
        if (now) {
            runnable.run();
        } else {
            getAgent().getConnectorHandler().post(runnable);
        }
    }
}
