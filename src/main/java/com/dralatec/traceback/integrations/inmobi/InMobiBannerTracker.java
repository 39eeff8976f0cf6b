/*
 * Tracks InMobi banner ads by watching web views that sit inside InMobiBanner views and turning
 * the agent's integration events into displayed, clicked and expanded ad events. setupListeners
 * and destroy install and remove view listeners built from the same config, and register wires two
 * event handlers. The display handler saves a copy of each web view's event data in a weak map and
 * the click handler reads it back, so a click only carries that data if a display for the same web
 * view came first.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.view.View;
import android.webkit.WebView;

import com.inmobi.ads.InMobiBanner;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for tracking InMobi banner ads.
 */
final class InMobiBannerTracker extends InMobiAdListenerBase {

    /**
     * Keyed weakly, so an entry goes away once its web view is garbage collected; values are
     * copies of display event data.
     */
    private Map<WebView,JSONObject> webViewData;

    /**
     * Constructor
     *
     * @param dralatecConnector the calling connector
     */
    InMobiBannerTracker(DralatecConnector dralatecConnector) {
        super(dralatecConnector);
        webViewData = new WeakHashMap<WebView,JSONObject>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupListeners() {
        // Built by the same method as in destroy, so the removal there matches what is installed
        // here.
        getAgent().setupViewListeners(buildListenerConfig());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void register() {
        // register for displayed ads
        registerForEvent(EVENT_INTG_AD_DISPLAYED+decryptString('\0',1,0).intern()+decryptString('\0',12,1).intern(), (new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                // The first event argument is taken to be the web view showing the ad.
                WebView webView = (WebView) getParam(0, args);
                // A copy is stored rather than data itself, so later changes to the event object
                // do not alter the saved ad data.
                webViewData.put(webView, getAgent().copyJSONObject(data, true));
                // If no InMobiBanner is found above the web view, null is passed on as the banner.
                Object inMobiBanner = findBannerView(webView);
                sendEvent(EVENT_AD_DISPLAYED, fillEventParams(data, Advertising.AdType.BANNER, getLongFieldAsString(inMobiBanner)));
            }
        }));

        // register for clicked and expanded ads
        registerForEvent(EVENT_INTG_AD_CLICKED+decryptString('\0',1,0).intern()+decryptString('\0',12,1).intern(), (new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                WebView webView = (WebView) getParam(0, args);
                JSONObject adData = webViewData.get(webView);
                Object inMobiBanner = null;

                // A click whose source matches this value is reported as an expansion, not as a
                // click.
                if (!data.opt(EVENT_KEY_CLICK_SOURCE).equals(decryptString('\0',6,134).intern())) {
                    inMobiBanner = findBannerView(webView);

                    // adData is null when no display was recorded for this web view, and then no
                    // saved entries are combined.
                    if (adData != null) {
                        getAgent().copyJSONEntries(data, adData);
                    }

                    sendEvent(EVENT_AD_CLICKED, fillEventParams(data, Advertising.AdType.BANNER, getLongFieldAsString(inMobiBanner)));
                } else {
                    // the expanded ad is kept with its banner's placement
                    String placement = InMobiBannerTracker.this.getLongFieldAsString(findFieldValueOfType(webView, InMobiBanner.class));

                    // adData may be null here too if the web view was never seen displaying.
                    keepExpandedAd(data.optString(EVENT_KEY_AD_HASH), Advertising.AdType.BANNER, placement, adData, true);
                    sendEvent(EVENT_AD_EXPANDED, fillEventParams(data, Advertising.AdType.BANNER, placement));
                }
            }
        }));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        getAgent().removeViewListeners(buildListenerConfig());
    }

    /**
     * Puts four entries in the config: the InMobiBanner class name, two fixed string pairs and the
     * script from getWebViewJs; a JSONException is logged and the partly filled config is still
     * returned.
     */
    private JSONObject buildListenerConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put(decryptString('\u31ef',15,13).intern(), InMobiBanner.class.getName());
            config.put(decryptString('\0',13,28).intern(), decryptString('\0',10,41).intern());
            config.put(decryptString('\u35b3',14,51).intern(), decryptString('\0',12,1).intern());
            config.put(decryptString('\u29c5',10,65).intern(), getWebViewJs());
        } catch (JSONException e) {
            LogUtils.LogError(decryptString('\uaf9d',27,75).intern(), decryptString('\uae4d',29,102).intern() + e + decryptString('\u3f26',3,131).intern() + e.getLocalizedMessage());
        }
        return config;
    }

    /**
     * Walks up through parents that are Views until an InMobiBanner is met, e.g. WebView, then
     * FrameLayout, then InMobiBanner stops at the third; a non-View parent or the top of the tree
     * ends the walk with null.
     */
    private Object findBannerView(WebView webView) {
        View parent = webView;
        while (parent != null && !(parent instanceof InMobiBanner)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }

        return getExecutorFieldValue(parent);
    }

    private static long decryptKey = -710309980091827884L;
    private static char[] encryptedChars = {};


    /**
     * Reads length chars from encryptedChars starting at offset, XOR-ing char i with i times
     * decryptKey and with mask, and keeps the low 16 bits of the result.
     */
    private static String decryptString(char mask, int length, int offset) {
        char[] chars = new char[length];
        for(int i=0; i<length; i++) {
            chars[i] = (char) (encryptedChars[offset + i] ^ i * decryptKey ^ mask);
        }
        return new String(chars);
    }

}
