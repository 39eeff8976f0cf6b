package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;

import com.facebook.ads.BuildConfig;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * The Facebook Audience Network connector: loads the WebView script, then adds the interstitial and
 * banner integrations, and the native one when AdClassResolver finds the SDK's native ad classes.
 * Its script names and its own name are hidden like the SDK's other strings (blank in this tree).
 */
class FacebookAdsConnector extends DralatecConnector {

    FacebookAdsConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {
        // The script is loaded before any listener is added, so each listener's setupListeners
        // already has a script to run against.
        loadWebViewJs(NativeAdIntegration.decryptString("").intern(), NativeAdIntegration.decryptString("").intern(),
                NativeAdIntegration.decryptString("").intern());
        addAdListener(new FacebookAdIntegration(this));
        addAdListener(new FacebookBannerIntegration(this));
        // The native integration is added only when the probe finds the native ad classes; how the
        // probe resolves them depends on the agent's answer.
        if (AdClassResolver.create(getAgent().isObfuscated()).probeAdClass()) {
            addAdListener(new NativeAdIntegration(this));
        }
    }

    @Override
    public String getConnectorName() {
        return NativeAdIntegration.decryptString("").intern();
    }

    @Override
    public String getConnectorDisplayName() {
        return NativeAdIntegration.decryptString("").intern();
    }

    @Override
    public String getConnectorVersion() {
        return TracebackFacebookAN.CONNECTOR_VERSION;
    }

    @Override
    public String getSdkVersion() {
        // Reports the ad SDK's own build version, not this connector's.
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getMinAgentVersion() {
        return TracebackFacebookAN.MIN_AGENT_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        // The supported SDK range comes from TracebackFacebookAN's constants.
        return TracebackFacebookAN.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackFacebookAN.SDK_MAX_SUPPORTED_VERSION;
    }
}
