/*
 * Turns the lifecycle of Audience Network full-screen activities into ad events for the agent.
 * setupListeners and destroy add and remove an activity listener built by buildListenerConfig, and
 * register subscribes four local events (displayed, displayed-extra, clicked, closed) that
 * classify the activity by an intent extra, pick an ad type and placement, and send events. The
 * displayed handler resets the per-ad state (eventData, clickUrl, clicked, clickData, adType,
 * placementId) that the click, close and video senders later read, so it must run first for each
 * ad. Clicks are reported either by a ClickReceiver on LocalBroadcastManager, listening to actions
 * suffixed with the ad id, or by an InterstitialListenerProxy swapped into the ad's listener
 * field. Impression extras such as destination and final URLs are pulled from intent extras or, by
 * reflection, from object fields, and cached once per ad in clickData.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of the one ad currently on screen; each display event overwrites it, so ads
 * shown back to back share these fields.
 */
final class FacebookAdIntegration extends AdEventBuilder {
    /**
     * Key and table read by decodeString: each output character mixes a table character with its
     * index times this key and a per-call key.
     */
    private static long encodingKey = 2475591696184974243L;
    private static char[] encodedChars;

    /**
     * The receiver registered for the current ad; the display handler unregisters the previous one
     * before replacing it, and the close handler unregisters it.
     */
    private ClickReceiver receiver;
    /**
     * Last non-empty click URL seen by the click handler; cleared to null on each display.
     */
    String clickUrl;

    /**
     * Set on display and attached to every outgoing event through putAdFields.
     */
    Advertising.AdType adType;
    String placementId;
    /**
     * Copy of the display event data without its timestamp key; the base object for the video
     * events.
     */
    JSONObject eventData;
    /**
     * Reset to false on display and set to true after a click event whose URL passes isValidAdUrl.
     */
    boolean clicked;
    /**
     * Impression extras cached by handleImpression; non-null blocks any further capture until the
     * next display sets it back to null, and it is merged into click, close and video-completed
     * events.
     */
    JSONObject clickData;

    // Loads the encoded string table read by decodeString.
    static {
        // Any failure while filling the table is rethrown unchecked through rethrow, so class
        // initialization fails instead of leaving encodedChars null.
        try {
            char[] chars = new char[1362];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1362);
            encodedChars = chars;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    FacebookAdIntegration(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // destroy removes a config built by the same method, so both calls must produce an
        // identical config for removal to match.
        getAgent().setupActivityListener(buildListenerConfig(AudienceNetworkActivity.class.getName()));
    }

    @Override
    public final void register() {
        // Captured so the anonymous handlers below can reach this instance's state and helpers.
        final FacebookAdIntegration integration = this;
        // Each event name is the base name plus the same two decoded parts; the second part is
        // also the value buildListenerConfig stores in the listener config.
        this.registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString('\0', 0, 1).intern() + decodeString('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, Object... extras) {
                // The activity is the parameter at index 1 of the extras passed with the event.
                final Activity activity = (Activity)this.getParam(1, extras);
                // Activities of none of the browser, rewarded or video kinds and not of
                // REWARDED_VIDEO type are not tracked as ads; only a BROWSER-type one yields a
                // browser-displayed event. A missing type extra makes getActivityType return null,
                // every check false, and nothing is sent.
                if (!integration.isBrowserActivity(activity) && !integration.isRewardedActivity(activity) && !integration.isVideoActivity(activity)
                        && !AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(integration.getActivityType(activity))) {
                    if (AudienceNetworkActivity.Type.BROWSER.toString().equals(integration.getActivityType(activity))) {
                        integration.sendEvent(integration.EVENT_BROWSER_DISPLAYED, integration.putAdFields(data, integration.adType, integration.placementId));
                    }
                    return;
                }
                // Hooked interstitials report through the listener proxy instead of broadcasts.
                if (!integration.isRewardedActivity(activity) || !integration.hookInterstitialListener(activity)) {
                    // Non-rewarded activities, or rewarded ones whose listener could not be
                    // hooked, report clicks by broadcast instead.
                    final String id = integration.getAdIdFromIntent(activity);
                    // Thirteen actions, each suffixed with the ad id so the receiver hears only
                    // this ad's broadcasts; a null id is appended as the text null.
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(decodeString('\0', 679, 48).intern() + id);
                    filter.addAction(decodeString('\ub272', 727, 40).intern() + id);
                    filter.addAction(decodeString('\0', 767, 40).intern() + id);
                    filter.addAction(decodeString('\0', 807, 38).intern() + id);
                    filter.addAction(decodeString('\u7646', 845, 36).intern() + id);
                    filter.addAction(decodeString('\0', 881, 46).intern() + id);
                    filter.addAction(decodeString('\ub0bd', 927, 41).intern() + id);
                    filter.addAction(decodeString('\0', 968, 39).intern() + id);
                    filter.addAction(decodeString('\0', 1007, 38).intern() + id);
                    filter.addAction(decodeString('\ud6d0', 1045, 42).intern() + id);
                    filter.addAction(decodeString('\u71c3', 1087, 57).intern() + id);
                    filter.addAction(decodeString('\u471f', 1144, 54).intern() + id);
                    filter.addAction(decodeString('\u6536', 1198, 53).intern() + id);
                    // Unregistering first keeps at most one receiver from this integration
                    // registered at a time.
                    if (integration.receiver != null) {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(integration.receiver);
                    }
                    integration.receiver = integration.new ClickReceiver(id);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(integration.receiver, filter);
                }
                // The copy drops the timestamp key so video events built from it later do not
                // carry the display time.
                integration.eventData = integration.getAgent().copyJSONObject(data);
                integration.eventData.remove(integration.EVENT_KEY_TIMESTAMP);
                integration.clickUrl = null;
                integration.clicked = false;
                // Browser and rewarded kinds map to INTERSTITIAL and the video kind to VIDEO;
                // REWARDED_VIDEO is the remaining case, reachable only through the REWARDED_VIDEO
                // type check above.
                if (!integration.isBrowserActivity(activity)) {
                    if (!integration.isRewardedActivity(activity)) {
                        if (integration.isVideoActivity(activity)) {
                            integration.adType = Advertising.AdType.VIDEO;
                        } else {
                            integration.adType = Advertising.AdType.REWARDED_VIDEO;
                        }
                    } else {
                        integration.adType = Advertising.AdType.INTERSTITIAL;
                    }
                } else {
                    integration.adType = Advertising.AdType.INTERSTITIAL;
                }
                // Looks up the placement by matching this ad id against receivers already
                // registered on LocalBroadcastManager.
                integration.placementId = integration.findReceiverPlacementId(activity, integration.getAdIdFromIntent(activity));
                // Clearing clickData here reopens the once-per-ad gate in handleImpression for
                // this new ad.
                integration.clickData = null;
                integration.sendEvent(integration.EVENT_AD_DISPLAYED, integration.putAdFields(data, integration.adType, integration.placementId));
                // Extras found for this display carry the display's ad hash so they can be tied to
                // it; handleImpression sends them only if none were captured yet.
                final JSONObject extra = integration.extractAdData(activity);
                if (extra != null) {
                    try {
                        extra.put(integration.EVENT_KEY_AD_HASH, data.optString(integration.EVENT_KEY_AD_HASH, null));
                    }
                    catch (JSONException ex) {}
                    integration.handleImpression(extra);
                }
            }
        });
        // Extras delivered by a separate event go through the same once-per-ad gate.
        this.registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString('\0', 0, 1).intern() + decodeString('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, final Object... extraData) {
                integration.handleImpression(data);
            }
        });
        this.registerForEvent(EVENT_INTG_AD_CLICKED + decodeString('\0', 0, 1).intern() + decodeString('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, final Object... extraData) {
                // optString yields an empty string when the key is missing, so only a non-empty
                // URL replaces clickUrl; the click is counted only if isValidAdUrl accepts it.
                final String clickUrl = data.optString(integration.EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(clickUrl)) {
                    integration.clickUrl = clickUrl;
                }
                if (integration.isValidAdUrl(clickUrl)) {
                    if (integration.clickData != null) {
                        // Cached impression extras are merged through copyJSONEntries before the
                        // click event is sent.
                        integration.getAgent().copyJSONEntries(data, integration.clickData);
                    }
                    integration.sendEvent(integration.EVENT_AD_CLICKED, integration.putAdFields(data, integration.adType, integration.placementId));
                    integration.clicked = true;
                }
            }
        });
        this.registerForEvent(EVENT_INTG_AD_CLOSED + decodeString('\0', 0, 1).intern() + decodeString('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, Object... extraData) {
                // Uses the same filter as the display handler so close events match the activities
                // that were counted as displayed.
                final Activity activity = (Activity)this.getParam(1, extraData);
                if (!integration.isBrowserActivity(activity) && !integration.isRewardedActivity(activity) && !integration.isVideoActivity(activity)
                        && !AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(integration.getActivityType(activity))) {
                    if (AudienceNetworkActivity.Type.BROWSER.toString().equals(integration.getActivityType(activity))) {
                        integration.sendEvent(integration.EVENT_BROWSER_CLOSED, integration.putAdFields(data, integration.adType, integration.placementId));
                    }
                    return;
                }
                if (integration.clickData != null) {
                    integration.getAgent().copyJSONEntries(data, integration.clickData);
                }
                integration.sendEvent(integration.EVENT_AD_CLOSED, integration.putAdFields(data, integration.adType, integration.placementId));
                // Releases the broadcast receiver once the ad closes; the next display registers a
                // new one.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(integration.receiver);
            }
        });
    }

    @Override
    public final void destroy() {
        this.getAgent().removeActivityListener(this.buildListenerConfig(AudienceNetworkActivity.class.getName()));
    }

    /**
     * Builds the four-entry listener config: the watched class name, the integration suffix, the
     * WebView script from getWebViewJs and a true flag. A JSONException is logged and the partly
     * filled object is still returned.
     */
    private JSONObject buildListenerConfig(final String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString('\0', 19, 14).intern(), name);
            jsonObject.put(decodeString('\ucd25', 33, 14).intern(), decodeString('\u365a', 1, 18).intern());
            jsonObject.put(decodeString('\u24f3', 47, 10).intern(), getWebViewJs());
            jsonObject.put(decodeString('\0', 57, 16).intern(), true);
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString('\u8afe', 73, 35).intern(), decodeString('\u9bbc', 108, 29).intern() + ex + decodeString('\0', 137, 3).intern() + ex.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Each classifier reads the type extra and compares it with fixed decoded names; a null type
     * returns false.
     */
    private boolean isVideoActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        return type.equals(decodeString('\0', 140, 5).intern()) || type.equals(decodeString('\0', 145, 17).intern());
    }

    private boolean isBrowserActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        return type.equals(decodeString('\0', 162, 7).intern()) || type.equals(decodeString('\ub6e0', 169, 21).intern());
    }

    private boolean isRewardedActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        // Five names count as rewarded; extractAdData reuses the first, second and fifth of them
        // to pick its reflection path.
        return type.equals(decodeString('\0', 190, 6).intern())
                || type.equals(decodeString('\ud879', 196, 25).intern())
                || type.equals(decodeString('\u07f0', 221, 25).intern())
                || type.equals(decodeString('\u8906', 246, 28).intern())
                || type.equals(decodeString('\uf35c', 274, 29).intern());
    }

    /**
     * Any exception, such as null extras or a missing key making toString fail, is reported to the
     * agent and returns null, which every caller treats as unknown type.
     */
    private String getActivityType(final Activity activity) {
        try {
            return activity.getIntent().getExtras().get(decodeString('\0', 303, 8).intern()).toString();
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\0', 311, 27).intern(), decodeString('\0', 338, 8).intern(), ex);
            return null;
        }
    }

    /**
     * Three paths: non-rewarded activities read a payload from intent extras or fields; three
     * rewarded types read a URL field by prefix; the other rewarded types search the objects held
     * in an extra.
     */
    private JSONObject extractAdData(final Activity activity) {
        JSONObject result = null;
        if (!this.isRewardedActivity(activity)) {
            final Bundle extras = activity.getIntent().getExtras();
            String content = null;
            if (extras != null) {
                // Tries one extra key and falls back to a second one when the first is absent.
                Object payload = extras.get(decodeString('\0', 346, 34).intern());
                if (payload == null) {
                    payload = extras.get(decodeString('\0', 380, 6).intern());
                }
                if (payload instanceof String) {
                    content = (String) payload;
                } else if (payload instanceof byte[]) {
                    // the payload may arrive gzip-compressed
                    content = decompressString((byte[]) payload);
                }
            }
            // With no usable payload, searches the activity's fields by reflection up to depth 5,
            // skipping the listed names, for a value accepted by ContentFieldChecker.
            if (content == null) {
                final ObjectField objectField = this.getAgent().getObjectField(activity, new ContentFieldChecker(this), new ClassHierarchyFieldGetter(this), Arrays.asList(decodeString('\0', 1278, 13).intern()), 5);
                if (objectField != null) {
                    content = (String) objectField.getValue();
                }
            }
            if (content != null) {
                String destinationUrl = null;
                String finalUrl = null;
                // Splits the content on a token, cuts each piece at a second delimiter and tests
                // two patterns; the first match wins and the token is put back in front because
                // split removed it.
                for (final String part : content.split(decodeString('\uf942', 386, 7).intern())) {
                    final String candidate = part.split(decodeString('\ub4a6', 393, 4).intern())[0];
                    final Matcher matcher = Pattern.compile(decodeString('\u5890', 397, 19).intern()).matcher(candidate);
                    if (matcher.matches()) {
                        destinationUrl = decodeString('\uf942', 386, 7).intern() + matcher.group(1);
                        break;
                    }
                    // Only this second pattern also derives a final URL, by decoding a parameter
                    // out of the rebuilt destination.
                    final Matcher matcher2 = Pattern.compile(decodeString('\u3fc8', 416, 23).intern()).matcher(candidate);
                    if (matcher2.matches()) {
                        destinationUrl = decodeString('\uf942', 386, 7).intern() + matcher2.group(1);
                        finalUrl = this.decodeUrlParam(destinationUrl);
                        break;
                    }
                }
                // No matching piece leaves destinationUrl null and the method returns null.
                if (destinationUrl != null) {
                    result = this.buildAdParams(destinationUrl, finalUrl, decodeString('\0', 439, 4).intern());
                }
            }
            return result;
        }
        final String type = this.getActivityType(activity);
        if (type != null && (type.equals(decodeString('\0', 190, 6).intern())
                || type.equals(decodeString('\ud879', 196, 25).intern())
                || type.equals(decodeString('\uf35c', 274, 29).intern()))) {
            // Reflection search up to depth 4 for a field accepted by PrefixFieldChecker; its
            // string is the destination and its decoded parameter the final URL.
            final ObjectField objectField = this.getAgent().getObjectField(activity, new PrefixFieldChecker(this), new ClassFieldGetter(this), Arrays.asList(decodeString('\0', 1278, 13).intern()), 4);
            if (objectField != null) {
                final String value = (String) objectField.getValue();
                result = this.buildAdParams(value, this.decodeUrlParam(value), decodeString('\0', 487, 6).intern());
            }
            return result;
        }
        return this.findAdDataInFields(activity);
    }

    /**
     * With org.json, putting a null value removes the key, so a null finalUrl leaves that key
     * absent rather than storing null.
     */
    private JSONObject buildAdParams(final String destinationUrl, final String finalUrl, final String source) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(this.EVENT_KEY_DESTINATION_URL, destinationUrl);
            jsonObject.put(this.EVENT_KEY_FINAL_URL, finalUrl);
            jsonObject.put(this.EVENT_KEY_IMP_EXTRA_SOURCE, source);
        }
        catch (JSONException ex) {}
        return jsonObject;
    }

    /**
     * Returns null for URLs starting with a fixed prefix or lacking the 5-character marker,
     * otherwise URL-decodes the text after the marker. With the marker at index 10, decoding
     * starts at index 15.
     */
    private String decodeUrlParam(final String url) {
        String param = null;
        try {
            if (url.startsWith(decodeString('\uc733', 443, 12).intern())) {
                return null;
            }
            final int start = url.indexOf(decodeString('\0', 455, 5).intern());
            if (start < 0) {
                return null;
            }
            param = url.substring(start + 5);
            return URLDecoder.decode(param, decodeString('\0', 460, 5).intern());
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\u1342', 465, 22).intern(), decodeString('\0', 338, 8).intern(), ex);
            return param;
        }
    }

    /**
     * Takes an object from an intent extra, reads its first List field, and for each item tries
     * the item itself, then every field of any type, returning the first object that yields a
     * destination URL.
     */
    private JSONObject findAdDataInFields(final Activity activity) {
        final Object value = activity.getIntent().getExtras().get(decodeString('\ubbd4', 493, 14).intern());
        try {
            if (value == null) {
                return null;
            }
            final List<?> list = (List<?>) this.getAgent().getFirstFieldOfType(value.getClass(), List.class).get(value);
            if (list == null) {
                return null;
            }
            final FieldDefinition fieldDefinition = this.getAgent().createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).build();
            for (final Object item : list) {
                final JSONObject adParams = this.extractAdParams(item);
                if (adParams != null) {
                    return adParams;
                }
                final Iterator<Field> fieldIterator = this.getAgent().getFields(item.getClass(), fieldDefinition).iterator();
                while (fieldIterator.hasNext()) {
                    // Field.get failures, like any other exception here, are reported and end the
                    // search with null.
                    final JSONObject fieldAdParams = this.extractAdParams(fieldIterator.next().get(item));
                    if (fieldAdParams != null) {
                        return fieldAdParams;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\u1942', 507, 49).intern() + ex.getLocalizedMessage(), decodeString('\0', 338, 8).intern(), ex);
            return null;
        }
        return null;
    }

    /**
     * Needs a named string in the object; the final URL is a query parameter of that destination.
     */
    private JSONObject extractAdParams(final Object o) {
        if (o == null) {
            return null;
        }
        final String destinationUrl = this.getAgent().getFirstString(o, decodeString('\ucb34', 556, 9).intern());
        if (destinationUrl == null) {
            return null;
        }
        return this.buildAdParams(destinationUrl, this.getAgent().getQueryParameter(destinationUrl, decodeString('\0', 565, 4).intern()), decodeString('\ud52c', 569, 6).intern());
    }

    /**
     * Any failure, for example bytes that are not gzip data, returns null so extractAdData falls
     * back to the reflection search.
     */
    private static String decompressString(final byte[] compressed) {
        try {
            final ByteArrayInputStream bytes = new ByteArrayInputStream(compressed);
            final GZIPInputStream gzip = new GZIPInputStream(bytes);
            final String text = readStream(gzip);
            gzip.close();
            bytes.close();
            return text;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads 4096 characters at a time using the platform default charset until read returns -1,
     * then closes both ends and returns the text.
     */
    private static String readStream(final InputStream in) throws IOException {
        final StringWriter out = new StringWriter();
        final InputStreamReader reader = new InputStreamReader(in);
        final char[] buffer = new char[4096];
        while (true) {
            final int read = reader.read(buffer);
            switch (read != -1 ? 1 : 0) {
                case 0: {
                    final String text = out.toString();
                    out.close();
                    reader.close();
                    return text;
                }
                default: {
                    out.write(buffer, 0, read);
                    continue;
                }
            }
        }
    }

    /**
     * Captures impression extras at most once per displayed ad, and only if they hold a final URL,
     * destination URL or advertiser id; the cached copy drops the timestamp key.
     */
    private void handleImpression(final JSONObject data) {
        if (this.clickData != null) {
            return;
        }
        if (data.has(this.EVENT_KEY_FINAL_URL) || data.has(this.EVENT_KEY_DESTINATION_URL) || data.has(this.EVENT_KEY_ADVERTISER_ID)) {
            this.clickData = this.getAgent().copyJSONObject(data);
            this.clickData.remove(this.EVENT_KEY_TIMESTAMP);
            this.sendEvent(this.EVENT_IMP_EXTRA, this.putAdFields(data, this.adType, this.placementId));
        }
    }

    /**
     * Checks three keys in order and returns the value of the first one present; Bundle.getString
     * returns null if that value is not a string. Missing extras are reported and give null.
     */
    private String getAdIdFromIntent(final Activity activity) {
        try {
            final String[] keys = { decodeString('\ud5ef', 575, 8).intern(), decodeString('\u5f7a', 583, 22).intern(), decodeString('\0', 605, 30).intern() };
            int i = 0;
            while (i < 3) {
                final String key = keys[i];
                switch (activity.getIntent().getExtras().containsKey(key) ? 1 : 0) {
                    case 1: {
                        return activity.getIntent().getExtras().getString(key);
                    }
                    default: {
                        ++i;
                        continue;
                    }
                }
            }
            return null;
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\ua42f', 635, 44).intern() + ex.getLocalizedMessage(), decodeString('\0', 338, 8).intern(), ex);
            return null;
        }
    }

    /**
     * Searches the activity's fields up to depth 9 for a non-null InterstitialAd, then on the main
     * thread wraps its current listener in a proxy. Returns true as soon as the ad is found,
     * before the posted wrap runs; any exception returns false so the caller registers broadcasts
     * instead.
     */
    private boolean hookInterstitialListener(final Activity activity) {
        try {
            final FacebookAdIntegration integration = this;
            final ObjectField objectField = this.getAgent().getObjectField(activity, new ObjectFieldChecker() {
                @Override
                public final boolean check(final ObjectField objectField) {
                    switch (objectField.getField().getType().equals(InterstitialAd.class) ? 1 : 0) {
                        case 1: {
                            return objectField.getValue() != null;
                        }
                        default: {
                            return false;
                        }
                    }
                }
            }, new FieldGetter() {
                @Override
                public final Field[] get(final Object o) {
                    return integration.getAgent().getFields(o, true);
                }
            }, Arrays.asList(decodeString('\0', 1278, 13).intern()), 9);
            if (objectField != null) {
                final InterstitialAd interstitialAd = (InterstitialAd)objectField.getValue();
                // The listener is read reflectively from the ad's first field of listener type
                // because the ad is only given a new listener, not asked for the current one.
                final Field listenerField = this.getAgent().getFirstFieldOfType(objectField.getValue(), InterstitialAdListener.class);
                this.postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws Exception {
                        final InterstitialAdListener listener = (InterstitialAdListener)listenerField.get(interstitialAd);
                        // wrap the app's listener once so its callbacks are also reported
                        if (!(listener instanceof InterstitialListenerProxy)) {
                            interstitialAd.setAdListener(integration.new InterstitialListenerProxy(listener));
                        }
                    }
                });
                return true;
            }
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\0', 1251, 27).intern(), decodeString('\0', 338, 8).intern(), ex);
        }
        return false;
    }

    /**
     * Reads the private receiver maps of LocalBroadcastManager, skips receivers whose class name
     * starts with a fixed prefix, and returns findAdIdentifier for the first one whose named
     * string field equals adId. A null adId never matches, so null is returned.
     */
    private String findReceiverPlacementId(final Activity activity, final String adId) {
        try {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            final ArrayList<Object> receivers = new ArrayList<Object>();
            final Iterator<Field> fieldIterator = findBroadcastMapFields().iterator();
            while (fieldIterator.hasNext()) {
                final Field field = fieldIterator.next();
                field.setAccessible(true);
                receivers.addAll(((HashMap<?, ?>)field.get(broadcastManager)).keySet());
            }
            final Iterator<Object> receiverIterator = receivers.iterator();
            while (receiverIterator.hasNext()) {
                // A map key that is not a BroadcastReceiver throws ClassCastException, which is
                // reported and gives null.
                final BroadcastReceiver broadcastReceiver = (BroadcastReceiver)receiverIterator.next();
                if (broadcastReceiver.getClass().getName().startsWith(decodeString('\0', 1291, 10).intern())) {
                    continue;
                }
                if (adId != null && adId.equals(this.getAgent().getFirstString(broadcastReceiver, decodeString('\u62f4', 1301, 20).intern()))) {
                    return this.findAdIdentifier(broadcastReceiver);
                }
            }
            return null;
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString('\u8afe', 73, 35).intern(), decodeString('\0', 1321, 24).intern(), decodeString('\0', 338, 8).intern(), ex);
        }
        return null;
    }

    /**
     * Selects HashMap fields of LocalBroadcastManager whose generic type text contains a fixed
     * token, so only maps keyed by receivers are read.
     */
    private static List<Field> findBroadcastMapFields() {
        final ArrayList<Field> list = new ArrayList<Field>();
        final Field[] declaredFields = LocalBroadcastManager.class.getDeclaredFields();
        for (int length = declaredFields.length, i = 0; i < length; ++i) {
            final Field field = declaredFields[i];
            if (field.getType().equals(HashMap.class)
                    && field.getGenericType().toString().contains(decodeString('\ucdb4', 1345, 17).intern())) {
                list.add(field);
            }
        }
        return list;
    }

    /**
     * Builds the click event on a copy so the caller's data, such as eventData, is not modified;
     * adds source and URL, then merges cached extras.
     */
    void sendAdClicked(final JSONObject data, final Advertising.AdType type, final String placementId, final String url, final String source) {
        final JSONObject event = this.getAgent().copyJSONObject(data);
        try {
            event.put(this.EVENT_KEY_CLICK_SOURCE, source);
            event.put(this.EVENT_KEY_CLICK_URL, url);
        }
        catch (JSONException ex) {}
        if (this.clickData != null) {
            this.getAgent().copyJSONEntries(event, this.clickData);
        }
        this.sendEvent(this.EVENT_AD_CLICKED, this.putAdFields(event, type, placementId));
    }

    /**
     * Based on the display data, so video events carry the same fields as the display event.
     */
    void sendVideoStarted() {
        final JSONObject event = this.getAgent().copyJSONObject(this.eventData);
        this.sendEvent(this.EVENT_VIDEO_STARTED, this.putAdFields(event, this.adType, this.placementId));
    }

    /**
     * Unlike start and skip, completion also merges the cached impression extras.
     */
    void sendVideoCompleted() {
        final JSONObject event = this.getAgent().copyJSONObject(this.eventData);
        if (this.clickData != null) {
            this.getAgent().copyJSONEntries(event, this.clickData);
        }
        this.sendEvent(this.EVENT_VIDEO_COMPLETED, this.putAdFields(event, this.adType, this.placementId));
    }

    void sendVideoSkipped() {
        final JSONObject event = this.getAgent().copyJSONObject(this.eventData);
        this.sendEvent(this.EVENT_VIDEO_SKIPPED, this.putAdFields(event, this.adType, this.placementId));
    }

    // Decodes a string from the encoded table.
    private static String decodeString(final char key, final int offset, final int length) {
        // Character i is table[offset + i] XOR (i times encodingKey) XOR key, cut to 16 bits, so
        // offset + length must stay within the 1362-character table.
        final char[] array = new char[length];
        for (int i = 0; i < length; ++i) {
            array[i] = (char) (int) (encodedChars[offset + i] ^ i * encodingKey ^ key);
        }
        return new String(array);
    }

    /**
     * The unchecked cast to a type variable is erased, so any Throwable, checked or not,
     * propagates unchanged; the RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Forwards all six callbacks to the wrapped listener when it is non-null, adding reporting on
     * click and restoring the original listener on dismissal.
     */
    final class InterstitialListenerProxy implements InterstitialAdListener
    {
        private InterstitialAdListener listener;

        InterstitialListenerProxy(final InterstitialAdListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onError(final Ad ad, final AdError adError) {
            if (this.listener != null) {
                this.listener.onError(ad, adError);
            }
        }

        @Override
        public final void onAdLoaded(final Ad ad) {
            if (this.listener != null) {
                this.listener.onAdLoaded(ad);
            }
        }

        @Override
        public final void onAdClicked(final Ad ad) {
            final InterstitialListenerProxy interstitialListenerProxy = this;
            // Reports the click with the cached destination URL as its URL, or null if no extras
            // were captured, then forwards the callback to the app's listener.
            FacebookAdIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
                // Key and two-character table for the local decodeString, using the same scheme as
                // the outer one.
                private final long xorKey = 8577142628034470249L;
                private final char[] keyChars = {'a', '\ue105'};

                @Override
                public final void safeRun() {
                    final FacebookAdIntegration outer = interstitialListenerProxy.getOuter();
                    String url = null;
                    if (outer.clickData != null) {
                        url = outer.clickData.optString(outer.EVENT_KEY_DESTINATION_URL, null);
                    }
                    outer.sendAdClicked(outer.eventData, outer.adType, outer.placementId, url, decodeString('\0', 0, 2).intern());
                }

                private String decodeString(final char c, final int n, final int length) {
                    final char[] array = new char[length];
                    for (int i = 0; i < length; ++i) {
                        array[i] = (char) (int) (keyChars[n + i] ^ i * xorKey ^ c);
                    }
                    return new String(array);
                }
            });
            if (this.listener != null) {
                this.listener.onAdClicked(ad);
            }
        }

        @Override
        public final void onLoggingImpression(final Ad ad) {
            if (this.listener != null) {
                this.listener.onLoggingImpression(ad);
            }
        }

        @Override
        public final void onInterstitialDisplayed(final Ad ad) {
            if (this.listener != null) {
                this.listener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public final void onInterstitialDismissed(final Ad ad) {
            // Restoring the original listener removes the proxy when the ad closes; the next
            // display wraps the listener again.
            final InterstitialListenerProxy interstitialListenerProxy = this;
            FacebookAdIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    // restore the app's original listener
                    if (ad instanceof InterstitialAd) {
                        ((InterstitialAd)ad).setAdListener(interstitialListenerProxy.listener);
                    }
                }
            });
            if (this.listener != null) {
                this.listener.onInterstitialDismissed(ad);
            }
        }

        final FacebookAdIntegration getOuter() {
            return FacebookAdIntegration.this;
        }
    }

    /**
     * Each broadcast is handed, with this receiver, its intent and context, to a
     * BroadcastActionRunnable through onCallbackReceived.
     */
    final class ClickReceiver extends BroadcastReceiver
    {
        /**
         * The ad id whose actions this receiver was registered for; may be null when the intent
         * held no id.
         */
        String adId;

        public ClickReceiver(final String adId) {
            this.adId = adId;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            FacebookAdIntegration.this.onCallbackReceived(new BroadcastActionRunnable(this, intent, context));
        }

        final FacebookAdIntegration getOuter() {
            return FacebookAdIntegration.this;
        }
    }
}
