/*
 * Walks up from the WebView to its enclosing AdView, reads that view's current AdListener by
 * reflection and swaps in a WrappedAdListener that forwards to it, so banner clicks also reach
 * ClickCallback; without an enclosing AdView nothing changes.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.webkit.WebView;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

/**
 * This `Runnable` installs the `WrappedAdListener` delegate.
 */
final class ListenerInstaller extends SafeRunnable {
    private WebView webView;
    private FacebookBannerIntegration owner;

    ListenerInstaller(FacebookBannerIntegration owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public final void safeRun() throws Exception {
        AdView adView = FacebookBannerIntegration.findAdView(webView);
        if (adView != null) {
            // We should change the delegate
            Field listenerField = owner.getAgent().getFirstFieldOfType(adView, AdListener.class);
            listenerField.setAccessible(true);
            AdListener delegate = (AdListener) listenerField.get(adView);
            // Skipping an already wrapped listener keeps repeated displays of one AdView from
            // stacking wrappers, which would run ClickCallback once per layer on each click.
            if (!(delegate instanceof FacebookBannerIntegration.WrappedAdListener)) {
                adView.setAdListener(owner.new WrappedAdListener(delegate, webView));
            }
        }
    }
}
