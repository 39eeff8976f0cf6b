/*
 * Holds a connector's shared state for the agent: the application context, the agent, the
 * registered ad listeners, the current web-view script and a JsContext built from a utils script.
 * Both load methods install a default first and then the agent's current value. The agent can push
 * later values through a callback. Empty or null strings are skipped, so the last non-empty value
 * stays. A new web-view script makes every registered listener run setupListeners again, and
 * shutdown unregisters and destroys each listener.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DralatecConnector implements IDralatecConnector {
    private Context context;
    private IAgent agent;
    private JsContext jsContext;
    private List<ConnectorAdListener> adListeners;
    private String webViewJs;

    protected DralatecConnector(Context context, IAgent agent) {
        // The application context is kept rather than the given one, so the connector does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.agent = agent;

        adListeners = new ArrayList<>();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public IAgent getAgent() {
        return agent;
    }

    @Override
    public void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
        // A listener starts listening once it is added.
        listener.setupListeners();
        listener.register();
    }

    @Override
    public void loadWebViewJs(String defaultJs, String placementName, String connectorName) {
        setWebViewJs(defaultJs);
        final DralatecConnector connector = this;
        // If the agent returns an empty string now, the default stays until the callback delivers
        // a non-empty script.
        setWebViewJs(getAgent().getWebViewJs(placementName, connectorName, new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String value) {
                connector.setWebViewJs(value);
                for (ConnectorAdListener adListener : connector.adListeners) {
                    adListener.setupListeners();
                }
            }
        }));
    }

    /**
     * Synchronized like setWebViewJs, so a reader sees the latest stored script even while the
     * callback replaces it.
     */
    protected final synchronized String getCurrentWebViewJs() {
        return webViewJs;
    }

    @Override
    public void loadUtilsJs(String defaultJs, String placementName, String connectorName) {
        initJsContext(defaultJs);
        final DralatecConnector connector = this;
        initJsContext(getAgent().getUtilsJs(placementName, connectorName, new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String value) {
                connector.initJsContext(value);
            }
        }));
    }

    /**
     * Needs a JsContext from loadUtilsJs with a non-empty script; until then getJsContext returns
     * null.
     */
    protected final void callJsFunction(JsCallback callback, String functionName, Object... args) {
        getJsContext().callFunction(callback, functionName, args);
    }

    private synchronized JsContext getJsContext() {
        return jsContext;
    }

    @Override
    public void shutdown() {
        for (ConnectorAdListener listener : adListeners) {
            listener.unregisterFromAllEvents();
            listener.destroy();
        }
    }

    private synchronized void setWebViewJs(String js) {
        if (!TextUtils.isEmpty(js)) {
            this.webViewJs = js;
        }
    }

    /**
     * Each non-empty script builds a fresh JsContext that replaces the previous one.
     */
    private synchronized void initJsContext(String js) {
        if (!TextUtils.isEmpty(js)) {
            this.jsContext = getAgent().createJsContext(js);
        }
    }
}
