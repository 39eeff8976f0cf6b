package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ImpressionInterface;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class tracks native ads delivered through MoPub by wrapping their native event
 * listener. Call {@link #registerListener(BaseNativeAd)} for a native ad to link it into the
 * flow.</p>
 */
abstract class NativeAdTracker extends MopubEventBuilder {
    NativeAdTracker(DralatecConnector connector) {
        super(connector);
    }

    /**
     * <p>Given a native ad, this function wraps its event listener with a {@link TrackingListener}
     * that reports impressions and clicks, and keeps calling the previous listener.</p>
     *
     * @param baseAd The BaseNativeAd object whose listener is wrapped
     */
    final void registerListener(BaseNativeAd baseAd) {
        NativeAd nativeAd = extractNativeAd(baseAd);

        try {
            BaseNativeAd.NativeEventListener existing = getNativeEventListener(nativeAd.getBaseNativeAd());

            if (existing instanceof TrackingListener) {
                return;  // No need to create new one, we already exist
            }

            nativeAd.getBaseNativeAd().setNativeEventListener(new TrackingListener(existing, nativeAd));
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\u6550', 58, 34).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }
    }

    final NativeAd extractNativeAd(BaseNativeAd baseAd) {
        BaseNativeAd.NativeEventListener listener = null;
        NativeAd nativeAd = null;

        try {
            BaseNativeAd.NativeEventListener existing = getNativeEventListener(baseAd);

            if (existing instanceof TrackingListener) {
                listener = ((TrackingListener) existing).getDelegate();
            } else {
                listener = existing;
            }

            if (nativeAdField == null) {
                nativeAdField = getAgent().getFirstFieldOfType(listener, NativeAd.class);
                nativeAdField.setAccessible(true);
            }

            nativeAd = (NativeAd) nativeAdField.get(listener);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\u7de7', 30, 23).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }

        return nativeAd;
    }

    private BaseNativeAd.NativeEventListener getNativeEventListener(BaseNativeAd baseAd) {
        try {
            if (eventListenerField == null) {
                eventListenerField = getAgent().getFirstFieldOfType(
                        BaseNativeAd.class,
                        BaseNativeAd.NativeEventListener.class);
                eventListenerField.setAccessible(true);
            }

            return (BaseNativeAd.NativeEventListener) eventListenerField.get(baseAd);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\ub21e', 92, 51).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private boolean hasImpressionTrackers(NativeAd nativeAd) {
        try {
            if (baseTrackersField == null) {
                baseTrackersField = getAgent().getFirstFieldOfType(BaseNativeAd.class, Set.class);
                baseTrackersField.setAccessible(true);
            }

            if (((Set<String>) baseTrackersField.get(nativeAd.getBaseNativeAd())).size() > 0) {
                return true;
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\u8b42', 177, 23).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }

        return false;
    }

    /**
     * Helper function to poke around the MoPub NativeAd object and find as much information about
     * the ad as we can, given the fields that they provide to us.
     *
     * @param nativeAd   The MoPub nativeAd object you're tracking
     * @param data       Receives the list of tracker URLs.
     * @param extra      Receives query parameters read from matching tracker URLs.
     * @param advertiser Receives the advertiser info built from matching tracker URLs.
     */
    private void fillTrackingData(final NativeAd nativeAd,
                                  JSONObject data,
                                  JSONObject extra,
                                  final JSONObject advertiser) {
        try {
            Set<String> impressionTrackers = getTrackers(nativeAd, true);
            JSONArray trackerArray = new JSONArray();
            if (impressionTrackers != null) {
                for (String impressionUrl : impressionTrackers) {
                    trackerArray.put(impressionUrl);

                    if (impressionUrl.startsWith(decryptString('\0', 200, 20).intern()) ||
                            impressionUrl.startsWith(decryptString('\ua0e5', 220, 21).intern())) {
                        getAgent().copyJSONEntries(advertiser,
                                buildAdvertiserInfo(impressionUrl, findTrackerUrl(nativeAd)));
                        extra.put(decryptString('\u52c9', 241, 9).intern(),
                                getAgent().getQueryParameter(impressionUrl, decryptString('\0', 250, 12).intern()));
                        extra.put(decryptString('\0', 262, 15).intern(),
                                getAgent().getQueryParameter(impressionUrl, decryptString('\0', 277, 11).intern()));
                    }
                }
            }

            data.put(decryptString('\u694f', 288, 9).intern(), trackerArray);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\0', 297, 33).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }
    }

    private String findTrackerUrl(NativeAd nativeAd) {
        Set<String> clickTrackers = getTrackers(nativeAd, false);
        if (clickTrackers != null) {
            for (String clickUrl : clickTrackers) {
                if (matchesTrackerPrefix(clickUrl, decryptString('\0', 385, 3).intern())) {
                    return clickUrl;
                }
            }
        }

        return null;
    }

    /**
     * Reflection hackery. This function reads the first tracker set of the NativeAd object. If
     * whether that set holds a matching tracker agrees with {@code forImpressions}, the set is
     * returned; otherwise the second tracker set of the NativeAd is returned.
     *
     * @param nativeAd         The NativeAd object to inspect
     * @param forImpressions   Whether the first set is expected to hold a matching tracker
     * @return A set of tracker URLs which we found, or null if error
     */
    private Set<String> getTrackers(NativeAd nativeAd, boolean forImpressions) {
        Set<String> trackers;
        try {
            if (impressionTrackersField == null) {
                impressionTrackersField = getAgent().getFirstFieldOfType(
                        NativeAd.class,
                        Set.class,
                        0);
                impressionTrackersField.setAccessible(true);
            }

            trackers = (Set<String>) impressionTrackersField.get(nativeAd);

            // Check whether at least one of the loaded trackers matches
            boolean isImpressionTracker = false;
            for (String trackerUrl : trackers) {
                if (matchesTrackerPrefix(trackerUrl, decryptString('\0', 382, 3).intern())) {
                    isImpressionTracker = true;
                    break;
                }
            }

            if (isImpressionTracker == forImpressions) {
                return trackers;
            }

            if (clickTrackersField == null) {
                clickTrackersField = getAgent().getFirstFieldOfType(
                        NativeAd.class,
                        Set.class,
                        1);
                clickTrackersField.setAccessible(true);
            }

            trackers = (Set<String>) clickTrackersField.get(nativeAd);
            return trackers;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\u7fec', 330, 52).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }

        return null;
    }

    private static boolean matchesTrackerPrefix(String url, String prefix) {
        if (url.contains(decryptString('\u6cd5', 388, 1).intern())) {
            String sub = url.substring(url.indexOf(decryptString('\u6cd5', 388, 1).intern()) - 3);
            return sub.startsWith(prefix + decryptString('\u6cd5', 388, 1).intern());
        }

        return false;
    }

    /**
     * Builds a JSONObject with information about the nativeAd object
     *
     * @param baseNativeAd The BaseNativeAd object for which you wish to build a descriptor object
     * @return The descriptor object
     */
    private JSONObject buildAdInfo(final BaseNativeAd baseNativeAd) {
        JSONObject adInfo = new JSONObject();
        try {
            adInfo.put(EVENT_KEY_AD_HASH, Integer.toHexString(baseNativeAd.hashCode()));
            adInfo.put(decryptString('\u36d5', 389, 9).intern(), baseNativeAd.getClass().getName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(
                    decryptString('\0', 0, 30).intern(),
                    decryptString('\0', 398, 40).intern(),
                    decryptString('\uef34', 53, 5).intern(),
                    e);
        }

        return adInfo;
    }

    private static String decryptString(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (stringData[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

    private static Field nativeAdField = null;
    private static Field eventListenerField = null;
    private static Field baseTrackersField = null;
    private static Field impressionTrackersField = null;
    private static Field clickTrackersField = null;

    // Encoded string data and key used by decryptString
    private static long stringKey = -3787123106349840420L;
    private static char[] stringData = {};

    /**
     * The sole purpose of this delegate class is to intercept Impression and Click events which are
     * generated from the MoPub NativeAd class. It then passes these along to the parent, and
     * relays the events to any delegate listener which may have been previously registered with
     * the original NativeAd object.
     */
    final class TrackingListener implements BaseNativeAd.NativeEventListener {
        private WeakReference<NativeAd> adRef;
        private BaseNativeAd.NativeEventListener delegate;

        TrackingListener(BaseNativeAd.NativeEventListener delegate, NativeAd nativeAd) {
            this.delegate = delegate;
            this.adRef = new WeakReference<NativeAd>(nativeAd);
        }

        @Override
        public final void onAdImpressed() {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    NativeAd nativeAd = adRef.get();
                    if (nativeAd != null && hasImpressionTrackers(nativeAd)) {
                        JSONObject adInfo = buildAdInfo(nativeAd.getBaseNativeAd());

                        if (nativeAd.getBaseNativeAd() instanceof ImpressionInterface) {
                            ImpressionInterface impressionInterface =
                                    (ImpressionInterface) nativeAd.getBaseNativeAd();
                            try {
                                adInfo.put(EVENT_KEY_TIMESTAMP, getAgent().currentTimeInMilis() -
                                        impressionInterface.getImpressionMinTimeViewed());
                            } catch (JSONException e) {
                                LogUtils.LogError(decryptString('\0', 0, 30).intern(),
                                        decryptString('\u34c8', 143, 34).intern(),
                                        e);
                            }
                        }

                        JSONObject data = new JSONObject();
                        JSONObject extra = new JSONObject();
                        JSONObject advertiser = new JSONObject();

                        fillTrackingData(nativeAd, data, extra, advertiser);

                        getAgent().copyJSONEntries(adInfo, data);
                        getAgent().copyJSONEntries(adInfo, advertiser);

                        sendEvent(EVENT_AD_DISPLAYED, enrichEvent(
                                adInfo,
                                Advertising.AdType.NATIVE,
                                nativeAd.getAdUnitId(),
                                extra));
                    }
                }
            });

            if (delegate != null) {
                delegate.onAdImpressed();
            }
        }

        @Override
        public final void onAdClicked() {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    NativeAd nativeAd = adRef.get();
                    if (nativeAd != null && hasImpressionTrackers(nativeAd)) {
                        JSONObject adInfo = buildAdInfo(nativeAd.getBaseNativeAd());

                        JSONObject data = new JSONObject();
                        JSONObject extra = new JSONObject();
                        JSONObject advertiser = new JSONObject();

                        fillTrackingData(nativeAd, data, extra, advertiser);
                        getAgent().copyJSONEntries(adInfo, advertiser);

                        sendEvent(EVENT_AD_CLICKED, enrichEvent(
                                adInfo,
                                Advertising.AdType.NATIVE,
                                nativeAd.getAdUnitId(),
                                extra));
                    }
                }
            });

            if (delegate != null) {
                delegate.onAdClicked();
            }
        }

        final BaseNativeAd.NativeEventListener getDelegate() {
            return delegate;
        }
    }
}
