package com.dralatec.traceback;

import android.webkit.WebViewClient;

/**
 * A WebViewClient put in place of another one, which it keeps.
 */
public class WebViewClientWrapper extends WebViewClient {
    /**
     * The client that was replaced, kept so getWrappedWebViewClient can return it.
     */
    private final WebViewClient wrapped;

    public WebViewClientWrapper(WebViewClient wrapped) {
        this.wrapped = wrapped;
    }

    public WebViewClient getWrappedWebViewClient() {
        return wrapped;
    }
}
