package com.dralatec.traceback.internal;

import android.webkit.WebView;

/**
 * Runs a script in a WebView once its page is there.
 */
final class WebViewBridge {
    private final String script;

    WebViewBridge(String script) {
        this.script = script;
    }

    void onPageFinished(WebView webView) {
        // WebView calls belong on the UI thread; the null callback discards the script's result.
        webView.evaluateJavascript(script, null);
    }
}
