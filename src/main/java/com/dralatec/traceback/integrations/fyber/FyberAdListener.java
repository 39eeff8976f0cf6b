/*
 * Tracks the ad lifecycle of the Fyber rewarded-video, offer-wall and interstitial activities and
 * reports it as connector events. setupListeners registers one activity listener per activity
 * class with a config from buildActivityJson, destroy removes the same three, and register
 * subscribes handlers for displayed, custom, clicked and closed events. The handlers share
 * currentJson (impression data later merged into click, video-completed and close events),
 * adDisplayed and displayCount. Every outgoing event passes through addAdInfo to stamp the
 * mediation id, ad type, integration name and versions; the mediation id and the click URL are
 * both found by reflection into Fyber objects.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.InterstitialActivity;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class FyberAdListener extends ConnectorAdListener {

    /**
     * Mixed with each character position in decode; together with encodedChars and a per-call seed
     * it produces every string constant this class uses.
     */
    private static long xorKey = 6081695112110909259L;
    private static char[] encodedChars = {};

    private String mediationId;
    /**
     * Time of the last accepted click, used by handleAdClicked to drop repeat hits within 500 ms;
     * it starts at 0, so the first click is accepted.
     */
    long lastClickTime;
    /**
     * Number of displays counted since the ad was last closed.
     */
    private int displayCount = 0;

    /**
     * We hold the JSONObject for IMPRESSION so that we can attach it to CLICK and CLOSED events that come
     * after IMPRESSION.
     */
    /*package*/ JSONObject currentJson;

    /**
     * Set by a display custom event and cleared by the close handler, so a close with no display
     * before it, or a second close, sends nothing.
     */
    private boolean adDisplayed;

    FyberAdListener(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // One listener per Fyber activity class; destroy builds identical configs to remove them,
        // so both methods must stay in step.
        getAgent().setupActivityListener(buildActivityJson(RewardedVideoActivity.class.getName()));
        getAgent().setupActivityListener(buildActivityJson(OfferWallActivity.class.getName()));
        getAgent().setupActivityListener(buildActivityJson(InterstitialActivity.class.getName()));
    }

    @Override
    public final void register() {
        // Alias that the anonymous LocalEvent handlers below use to reach this listener's shared
        // state.
        final FyberAdListener adListener = FyberAdListener.this;

        // Handle display events from the integration
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decode(1, '\ua211', 0) + decode(17, '\u3643', 1),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject eventData, Object... args) {
                        // Display, custom and close events carry the activity at argument index 1,
                        // while click events carry it at index 2.
                        Activity activity = (Activity) getParam(1, args);

                        handleImpression(eventData, activity);
                    }
                });

        // Handle custom events from the integration
        registerForEvent(EVENT_CUSTOM + decode(1, '\ua211', 0) + decode(17, '\u3643', 1),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject eventData, Object... args) {

                        Activity activity = (Activity) getParam(1, args);
                        // The type is read and then removed, so it is not forwarded inside the
                        // event payload itself.
                        String type = eventData.optString(decode(5, '\0', 183));
                        eventData.remove(decode(5, '\0', 183));

                        if(type.equals(adListener.EVENT_AD_DISPLAYED)) {
                            adListener.adDisplayed = true;
                            // Clearing currentJson lets handleImpression record a fresh impression
                            // for this display, since it only records while currentJson is null.
                            adListener.currentJson = null;

                            if(getAdType(activity) == AdType.OFFER_WALL) {

                                // Counts offer-wall displays until the next close; for example, a
                                // second display before a close puts 2 into the payload and forces
                                // the event to be sent.
                                adListener.displayCount += 1;
                                if(adListener.displayCount > 1) {
                                    // Repeated displays carry their count and are always sent
                                    try {
                                        eventData.put(decode(5, '\u6972', 178),
                                                adListener.displayCount);
                                        eventData.put(EVENT_KEY_FORCE_SEND_EVENT, true);
                                    } catch (JSONException exp) {
                                    }
                                }
                                // For offer walls the display data itself becomes the impression
                                // data, so the handleImpression call below records nothing for
                                // them because currentJson is already set.
                                adListener.currentJson = eventData;

                            } else {
                                // Watch the content view's layout so that we can hook the video view
                                // and notice the embedded browser.

                                VideoLayoutListener videoLayoutListener = new VideoLayoutListener(
                                        adListener, new WeakReference<Activity>(activity));
                                // The layout listener goes on the content view, so its
                                // onLayoutChange sees the ad's top-level children as they are
                                // added.
                                View rootView = activity.findViewById(android.R.id.content);
                                if(rootView instanceof ViewGroup) {
                                    ((ViewGroup)rootView).addOnLayoutChangeListener(
                                            videoLayoutListener);
                                }
                            }

                            // Resolved before sending so that addAdInfo can include the mediation
                            // id in this event.
                            adListener.resolveMediationId();

                            // A copy is sent because addAdInfo mutates its argument and eventData
                            // is reused to build the click-info impression below.
                            sendEvent(EVENT_AD_DISPLAYED, addAdInfo(getAgent().copyJSONObject(
                                    eventData), getAdType(activity)));

                            // Support clicks
                            JSONObject clickUrlInfo = findClickUrlInfo(activity);
                            // The copied entries include the destination URL, so handleImpression
                            // accepts it whenever currentJson is still null.
                            if(clickUrlInfo != null) {
                                JSONObject clickEventToSend = getAgent().copyJSONObject(eventData);
                                getAgent().copyJSONEntries(clickEventToSend, clickUrlInfo);
                                handleImpression(clickEventToSend, activity);
                            }

                        } else if(TextUtils.isEmpty(type)) {
                            // do nothing

                        } else {
                            // Video-completed events inherit the impression entries recorded for
                            // this display.
                            if(type.equals(adListener.EVENT_VIDEO_COMPLETED)) {
                                if(adListener.currentJson != null) {
                                    getAgent().copyJSONEntries(eventData,
                                            adListener.currentJson);
                                }
                            }

                            // Any other non-empty custom type is forwarded under its own name.
                            sendEvent(type, addAdInfo(eventData, getAdType(activity)));
                        }
                    }
                });

        // Handle the ad's CLICK
        registerForEvent(EVENT_INTG_AD_CLICKED + decode(1, '\ua211', 0) + decode(17, '\u3643', 1),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject eventData, Object... args) {
                        // Click events carry the activity at argument index 2, unlike the other
                        // integration events.
                        Activity activity = (Activity) getParam(2, args);
                        handleAdClicked(eventData, activity);
                    }
                });

        // Handle INTERSTITIAL, REWARDED_VIDEO and OFFER_WALL CLOSE events
        registerForEvent(EVENT_INTG_AD_CLOSED + decode(1, '\ua211', 0) + decode(17, '\u3643', 1),
                new LocalEvent() {
                    @Override
                    public final void onEvent(JSONObject eventData, Object... args) {
                        Activity activity = (Activity) getParam(1, args);

                        if(adListener.adDisplayed) {
                            adListener.adDisplayed = false;
                            // Resetting here makes the next offer-wall display count start again
                            // at 1; currentJson is kept until the next display clears it.
                            adListener.displayCount = 0;

                            if(adListener.currentJson != null) {
                                getAgent().copyJSONEntries(eventData, currentJson);
                            }

                            sendEvent(EVENT_AD_CLOSED, addAdInfo(eventData, getAdType(activity)));
                        }
                    }
                });
    }

    @Override
    public final void destroy() {
        // Each config is rebuilt with buildActivityJson so it matches the one registered in
        // setupListeners.
        getAgent().removeActivityListener(buildActivityJson(
                RewardedVideoActivity.class.getName()));
        getAgent().removeActivityListener(buildActivityJson(OfferWallActivity.class.getName()));
        getAgent().removeActivityListener(buildActivityJson(InterstitialActivity.class.getName()));
    }

    void handleAdClicked(JSONObject eventData, Activity activity) {
        // IMPORTANT: handle multiple hits scenario
        long currentMillis = getAgent().currentTimeInMilis();
        // Debounce: with clicks at 1000, 1300 and 1600 ms, the one at 1300 is dropped (300 ≤ 500)
        // and the one at 1600 is accepted (600 since the last accepted click), because
        // lastClickTime only moves on accepted clicks.
        if((currentMillis - lastClickTime) > 500) {
            lastClickTime = currentMillis;

            if(currentJson != null) {
                // Take the data recorded with the impression
                getAgent().copyJSONEntries(eventData, currentJson);
            }
            // The redirect flag is stripped so it is not forwarded with the click event.
            eventData.remove(EVENT_KEY_IS_REDIRECT);
            sendEvent(EVENT_AD_CLICKED, addAdInfo(eventData, getAdType(activity)));
        }
    }

    /**
     * Browser events have no activity, so the ad type is passed as null and addAdInfo leaves that
     * key out.
     */
    void handleBrowserDisplayed(JSONObject eventData) {
        sendEvent(EVENT_BROWSER_DISPLAYED, addAdInfo(eventData, null));
    }

    void handleBrowserClosed(JSONObject eventData) {
        sendEvent(EVENT_BROWSER_CLOSED, addAdInfo(eventData, null));
    }

    /**
     * Holds the activity class name plus constant settings and the WebView script; on a
     * JSONException the error is logged and a partly filled object is returned.
     */
    private JSONObject buildActivityJson(String activityClass) {
        JSONObject activityJson = new JSONObject();

        try {
            activityJson.put(decode(14, '\u71ca', 18), activityClass);
            activityJson.put(decode(14, '\0', 32), decode(17, '\u3643', 1));
            activityJson.put(decode(10, '\ub4d3', 46), getWebViewJs());
            activityJson.put(decode(16, '\u5094', 56), true);
            activityJson.put(decode(9, '\u7140', 72),
                    decode(43, '\0', 81));
        } catch (JSONException e) {
            LogUtils.LogError(decode(22, '\0', 124),
                    decode(29, '\0', 146) + e + decode(3, '\0', 175) +
                            e.getLocalizedMessage());
        }

        return activityJson;
    }

    /**
     * Reads the activity's first MediationUserActivityListener field, then that object's first
     * String field, and cuts a click URL out of it; it returns null when any step finds nothing,
     * and reports exceptions before returning null.
     */
    private JSONObject findClickUrlInfo(Activity activity) {
        try {
            Field userActivityListenerField = getAgent().getFirstFieldOfType(
                    activity, MediationUserActivityListener.class);
            if(userActivityListenerField == null) {
                return null;
            }
            userActivityListenerField.setAccessible(true);

            Object userActivityListener = userActivityListenerField.get(activity);
            if(userActivityListener == null) {
                return null;
            }

            Field urlField = getAgent().getFirstFieldOfType(userActivityListener, String.class);
            if(urlField==null) {
                return null;
            }

            urlField.setAccessible(true);

            String urlFieldValue = (String) urlField.get(userActivityListener);
            String clickUrl = null;
            String finalUrl = null;
            // With the first marker, the click URL runs from the marker to the first separator,
            // and a final URL is taken only if a further 4-character token appears in it.
            if(urlFieldValue.contains(decode(17, '\0', 188))) {
                clickUrl = urlFieldValue.substring(urlFieldValue.indexOf(
                        decode(17, '\0', 188))).split(
                        decode(4, '\u91bc', 205))[0];
                if(clickUrl.contains(decode(4, '\0', 209))) {
                    // Adding 4 skips the 4-character token, so the final URL is the text that
                    // follows it.
                    finalUrl = clickUrl.substring(
                            clickUrl.indexOf(decode(4, '\0', 209)) + 4);
                }
            } else if(urlFieldValue.contains(decode(20, '\ubff5', 213))) {
                // The second marker yields only a click URL, so finalUrl stays null in this
                // branch.
                clickUrl = urlFieldValue.substring(urlFieldValue.indexOf(
                        decode(20, '\ubff5', 213))).split(
                        decode(4, '\u91bc', 205))[0];
            }

            if(clickUrl == null) {
                // CAN'T FIND CLICK URL
                return null;
            }

            JSONObject result = new JSONObject();
            result.put(EVENT_KEY_DESTINATION_URL, clickUrl);
            // finalUrl may be null; with org.json, putting null removes the key, so the result
            // then holds only the destination URL.
            result.put(EVENT_KEY_FINAL_URL, finalUrl);

            return result;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode(22, '\0', 124), decode(37, '\ub5d6', 233)
                    , decode(5, '\uc022', 270), e);
        }

        return null;
    }

    private void handleImpression(JSONObject eventData, Activity activity) {
        // Only the first qualifying impression after a display is recorded and sent; later ones
        // are ignored until a display clears currentJson.
        if(currentJson == null) {
            // Only an impression that carries ad info is recorded
            if (eventData.has(EVENT_KEY_FINAL_URL) ||
                    eventData.has(EVENT_KEY_DESTINATION_URL) ||
                    eventData.has(EVENT_KEY_ADVERTISER_ID)) {
                // The copy is taken before addAdInfo runs, so the stored impression data does not
                // contain the ad-info entries.
                currentJson = getAgent().copyJSONObject(eventData, true);
                sendEvent(EVENT_IMP_EXTRA, addAdInfo(eventData, getAdType(activity)));
            }
        }
    }

    /**
     * Mutates and returns the same object; a mediationId or adType that is still null removes its
     * key rather than storing a value.
     */
    private JSONObject addAdInfo(JSONObject extra, AdType adType) {
        try {
            extra.put(decode(8, '\0', 275), mediationId);
            extra.put(EVENT_KEY_AD_TYPE,
                    adType == null ? null : adType.getValue());
            extra.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            extra.put(EVENT_KEY_IV, decode(5, '\0', 283));
            extra.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        }
        catch (JSONException e) {
            LogUtils.LogError(decode(22, '\0', 124),
                    decode(27, '\ub602', 288) + e.getLocalizedMessage());
        }
        return extra;
    }

    /**
     * isAssignableFrom also matches subclasses of the Fyber activities; any other activity is
     * treated as an interstitial.
     */
    static AdType getAdType(Activity activity) {
        AdType renderedAs;
        if(RewardedVideoActivity.class.isAssignableFrom(activity.getClass())) {
            renderedAs = AdType.REWARDED_VIDEO;
        } else if(OfferWallActivity.class.isAssignableFrom(activity.getClass())) {
            renderedAs = AdType.OFFER_WALL;
        } else {
            renderedAs = AdType.INTERSTITIAL;
        }

        return renderedAs;
    }

    /**
     * Does nothing once an id is cached; after a failed attempt it tries again on the next
     * display.
     */
    private void resolveMediationId() {
        if(mediationId != null) {
            return;
        }

        try {
            Method chooseAdsMethod = null;
            Method[] methods = Fyber.class.getDeclaredMethods();

            // Takes the first public static no-argument method, in reflection order, whose return
            // type is not Fyber itself.
            for(Method method : methods) {
                final int modifiers = method.getModifiers();
                if((modifiers & Modifier.PUBLIC)==Modifier.PUBLIC
                        && (modifiers & Modifier.STATIC) == Modifier.STATIC
                        && !method.getReturnType().equals(Fyber.class)
                        && method.getParameterTypes().length==0) {
                    chooseAdsMethod = method;
                    break;
                }

            }

            // Without a matching method this fails and is reported below
            Object fyber = chooseAdsMethod.invoke(null);

            // Each declared field of the returned object is read, and its string form is tested
            // against the id pattern.
            Field[] fields = fyber.getClass().getDeclaredFields();
            for(Field field : fields) {
                field.setAccessible(true);
                Object object = field.get(fyber);

                if(object == null) {
                    continue;
                }

                String objectValue = object.toString();

                // Normalize the value before matching it against the id pattern
                objectValue = objectValue.replace(decode(1, '\ufa66', 315),
                        decode(1, '\0', 316));

                Pattern idPattern = Pattern.compile(decode(18, '\0', 317));

                Matcher matcher = idPattern.matcher(objectValue);
                // matches() requires the whole normalized string to fit the pattern; group 1
                // becomes the cached mediation id and the scan stops.
                if (matcher.matches()) {
                    mediationId = matcher.group(1);
                    return;
                }
            }

        } catch (Exception e) {
            // Any failure, including a null chooseAdsMethod, lands here and leaves mediationId
            // null.
            getAgent().sendErrorForIntegration(decode(22, '\0', 124), decode(20, '\ubfe2', 335)
                    , decode(5, '\uc022', 270), e);
        }
    }

    /**
     * Each output character is encodedChars[start + i] XOR (i * xorKey) XOR seed, truncated to 16
     * bits; start + size must not exceed the array length, and the result is interned.
     */
    private static String decode(int size, char seed, int start) {
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ ((long) i * xorKey) ^ (long) seed);
        }
        return new String(chars).intern();
    }
}
