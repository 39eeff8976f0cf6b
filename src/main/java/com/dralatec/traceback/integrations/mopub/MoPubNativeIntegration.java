/*
 * Native ad tracker whose constructor schedules a MoPubLegacySupportInjector on the main thread;
 * its listener setup, register and destroy hooks do nothing.
 */
package com.dralatec.traceback.integrations.mopub;

final class MoPubNativeIntegration extends NativeAdTracker {

    MoPubNativeIntegration(MoPubConnector connector) {
        super(connector);
        runOnMainThread(new MoPubLegacySupportInjector(this));
    }

    @Override
    public final void setupListeners() {

    }

    @Override
    public final void register() {

    }

    @Override
    public final void destroy() {

    }
}
