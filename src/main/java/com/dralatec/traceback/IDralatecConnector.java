package com.dralatec.traceback;

import android.content.Context;

/**
 * A connector that hooks the SDK into one ad SDK; the core creates it by class name and
 * initializes it.
 */
public interface IDralatecConnector {
    Context getContext();

    IAgent getAgent();

    void addAdListener(ConnectorAdListener listener);

    void loadWebViewJs(String defaultJs, String placementName, String connectorName);

    void loadUtilsJs(String defaultJs, String placementName, String connectorName);

    /**
     * Unregisters and destroys every listener the connector added.
     */
    void shutdown();

    /**
     * Called after construction; FacebookAdsConnector loads its script and adds its listeners
     * here.
     */
    void initialize();

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();
}
