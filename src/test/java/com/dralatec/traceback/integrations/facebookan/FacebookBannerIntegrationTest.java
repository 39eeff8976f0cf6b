package com.dralatec.traceback.integrations.facebookan;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBannerIntegrationTest {
    @Test
    public void aWebViewInNoAdViewHasNoAdViewUpToItsWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // Walking up the parents from the WebView to its window meets no ad view, so the result is
        // null.
        assertNull(FacebookBannerIntegration.findAdView(webView));
    }
}
