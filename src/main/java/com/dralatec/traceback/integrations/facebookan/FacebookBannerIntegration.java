package com.dralatec.traceback.integrations.facebookan;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Banner Ad integration with Facebook AN.
 * This integration instruments the embedded `WebView` and replaces the `AdView`'s `AdListener`.
 */
final class FacebookBannerIntegration extends AdEventBuilder {

    private static long STRING_KEY = -5787132034370346663L;
    private static char[] STRING_DATA = {};

    /**
     * This keeps information about displayed ads from Facebook.
     * The data may or may not be enriched with missing data from the embedded WebView.
     */
    Map<String, JSONObject> displayedObjects = new HashMap<String, JSONObject>();

    /**
     * This keeps a structure between an embedded WebView and its ad unique URL.
     * The ad's unique (click) URL is used to match clicks identified in WebView with the
     * intercepted clicks from the embedded `AdListener`.
     */
    Map<String, String> clickUrls = new HashMap<String, String>();

    /**
     * This keeps a cache of clicked (WebView.hashCode()) identifiers to avoid
     * duplicates.
     */
    Set<String> clickedHashes = new HashSet<String>();

    /**
     * Constructor for the banner integration.
     *
     * @param connector a dralatec connector
     */
    FacebookBannerIntegration(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Subscribes event listeners.
     */
    @Override
    final public void setupListeners() {
        /**
         * This is a view listener that's attached to any registered WebView for any AdView.
         */
        getAgent().setupViewListeners(createViewListenerInfo());
    }

    /**
     * Registers to local events.
     */
    @Override
    final public void register() {
        // Bind to Ad Displayed
        final FacebookBannerIntegration integration = this;
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\ub25b', 0, 1).intern() + decode('\u4ac8', 1, 16).intern(),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject intercepted, Object... extras) {
                        WebView source = (WebView) getParam(0, extras);
                        postOnMainThread(new ListenerInstaller(integration, source));
                        // if we have the source we remove the non-unique keys and save the base object.
                        String viewId = Integer.toHexString(source.hashCode());
                        JSONObject baseJson = getAgent().copyJSONObject(intercepted);
                        baseJson.remove(EVENT_KEY_TIMESTAMP);
                        displayedObjects.put(viewId, baseJson);
                        // Reset interactions.
                        clickUrls.remove(viewId);
                        clickedHashes.remove(viewId);
                        // Save any necessary base object
                        eventCache.remove(intercepted.optString(EVENT_KEY_AD_HASH));
                        if (intercepted.has(EVENT_KEY_FINAL_URL) ||
                                intercepted.has(EVENT_KEY_DESTINATION_URL) ||
                                intercepted.has(EVENT_KEY_ADVERTISER_ID)) {
                            JSONObject baseJsonCopy = getAgent().copyJSONObject(intercepted);
                            baseJsonCopy.remove(EVENT_KEY_TIMESTAMP);
                            eventCache.put(intercepted.optString(EVENT_KEY_AD_HASH), baseJsonCopy);
                        }
                        // Enrich the event with the cached data, if any
                        if (eventCache.get(intercepted.optString(EVENT_KEY_AD_HASH)) != null) {
                            getAgent().copyJSONEntries(intercepted, eventCache.get(intercepted.optString(EVENT_KEY_AD_HASH)));
                        }
                        sendEvent(EVENT_AD_DISPLAYED, putAdFields(intercepted, Advertising.AdType.BANNER,
                                getPlacementIdOf(source)));
                    }
                });

        // Bind to Ad Clicked
        registerForEvent(EVENT_INTG_AD_CLICKED + decode('\ub25b', 0, 1).intern() + decode('\u4ac8', 1, 16).intern(),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject intercepted, Object... extras) {
                        WebView source = (WebView) getParam(0, extras);
                        // Save click URLs for redirections from the listener
                        String clickUrl = intercepted.optString(EVENT_KEY_CLICK_URL);
                        String viewId = Integer.toHexString(source.hashCode());
                        if (!TextUtils.isEmpty(clickUrl)) {
                            clickUrls.put(viewId, clickUrl);
                        }
                        // Send the event
                        if (isValidAdUrl(clickUrl)) {
                            if (eventCache.get(intercepted.optString(EVENT_KEY_AD_HASH)) != null) {
                                getAgent().copyJSONEntries(intercepted, eventCache.get(intercepted.optString(EVENT_KEY_AD_HASH)));
                            }
                            sendEvent(EVENT_AD_CLICKED, putAdFields(intercepted, Advertising.AdType.BANNER,
                                    getPlacementIdOf(source)));
                            clickedHashes.add(viewId);
                        }
                    }
                });
    }

    /**
     * Destroys (and releases) any connected resource.
     */
    @Override
    final public void destroy() {
        getAgent().removeViewListeners(createViewListenerInfo());
    }

    final class WrappedAdListener implements AdListener {
        private AdListener delegate;
        WeakReference<WebView> webViewRef;

        WrappedAdListener(AdListener delegate, WebView webView) {
            this.delegate = delegate;
            this.webViewRef = new WeakReference<WebView>(webView);
        }

        // Gives the click callback access to the enclosing integration
        FacebookBannerIntegration integration() {
            return FacebookBannerIntegration.this;
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            onCallbackReceived(new ClickCallback(this), true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }
    }

    /**
     * Creates an updated info object about the view listener.
     *
     * @return a JSONObject describing the instrumented class and the listener elements
     */
    private JSONObject createViewListenerInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(decode('\0', 17, 15).intern(), AdView.class.getName());
            obj.put(decode('\ubd5b', 32, 14).intern(), decode('\u4ac8', 1, 16).intern());
            obj.put(decode('\0', 46, 10).intern(), getWebViewJs());
            obj.put(decode('\0', 56, 16).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u6c67', 72, 29).intern(), decode('\u4ff7', 101, 29).intern() + e +
                    decode('\0', 130, 3).intern() + e.getLocalizedMessage());
        }
        return obj;
    }

    /**
     * Returns the placement ID from the original AdView instance.
     *
     * @param webView a WebView inside the original AdView
     * @return a placementId
     */
    String getPlacementIdOf(WebView webView) {
        AdView adView = findAdView(webView);
        if (adView == null) {
            return decode('\0', 133, 5).intern();
        }
        try {
            return adView.getPlacementId();
        } catch (NoSuchMethodError e) {
            // The SDK's AdView has no getPlacementId(), look the identifier up otherwise
            return findAdIdentifier(adView);
        }
    }

    /**
     * Finds the associated or containing AdView instance of the embedded WebView.
     *
     * @param webView an embedded webView
     * @return an instance of AdView if found. `null` is none found.
     */
    static AdView findAdView(WebView webView) {
        View view = webView;
        AdView result = null;
        while (view != null) {
            if (view instanceof AdView) {
                result = (AdView) view;
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return result;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(char key, int offset, int length) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (STRING_DATA[offset + index] ^ index * STRING_KEY ^ key);
        }
        return new String(result);
    }

}
