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

final class FacebookAdIntegration extends AdEventBuilder {
    private static long encodingKey = 2475591696184974243L;
    private static char[] encodedChars;

    private ClickReceiver receiver;
    String clickUrl;

    Advertising.AdType adType;
    String placementId;
    JSONObject eventData;
    boolean clicked;
    JSONObject clickData;

    // Loads the encoded string table read by decodeString3.
    static {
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
        getAgent().setupActivityListener(buildListenerConfig(AudienceNetworkActivity.class.getName()));
    }

    @Override
    public final void register() {
        final com.dralatec.traceback.integrations.facebookan.FacebookAdIntegration integrat = this;
        this.registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString3('\0', 0, 1).intern() + decodeString3('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, Object... extras) {
                final Activity activity = (Activity)this.getParam(1, extras);
                if (!integrat.isBrowserActivity(activity) && !integrat.isRewardedActivity(activity) && !integrat.isVideoActivity(activity)
                        && !AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(integrat.getActivityType(activity))) {
                    if (AudienceNetworkActivity.Type.BROWSER.toString().equals(integrat.getActivityType(activity))) {
                        integrat.sendEvent(integrat.EVENT_BROWSER_DISPLAYED, integrat.putAdFields(data, integrat.adType, integrat.placementId));
                    }
                    return;
                }
                // Hooked interstitials report through the listener proxy instead of broadcasts.
                if (!integrat.isRewardedActivity(activity) || !integrat.hookInterstitialListener(activity)) {
                    final String id = integrat.getAdIdFromIntent(activity);
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction(decodeString3('\0', 679, 48).intern() + id);
                    filter.addAction(decodeString3('\ub272', 727, 40).intern() + id);
                    filter.addAction(decodeString3('\0', 767, 40).intern() + id);
                    filter.addAction(decodeString3('\0', 807, 38).intern() + id);
                    filter.addAction(decodeString3('\u7646', 845, 36).intern() + id);
                    filter.addAction(decodeString3('\0', 881, 46).intern() + id);
                    filter.addAction(decodeString3('\ub0bd', 927, 41).intern() + id);
                    filter.addAction(decodeString3('\0', 968, 39).intern() + id);
                    filter.addAction(decodeString3('\0', 1007, 38).intern() + id);
                    filter.addAction(decodeString3('\ud6d0', 1045, 42).intern() + id);
                    filter.addAction(decodeString3('\u71c3', 1087, 57).intern() + id);
                    filter.addAction(decodeString3('\u471f', 1144, 54).intern() + id);
                    filter.addAction(decodeString3('\u6536', 1198, 53).intern() + id);
                    if (integrat.receiver != null) {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(integrat.receiver);
                    }
                    integrat.receiver = integrat.new ClickReceiver(id);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(integrat.receiver, filter);
                }
                integrat.eventData = integrat.getAgent().copyJSONObject(data);
                integrat.eventData.remove(integrat.EVENT_KEY_TIMESTAMP);
                integrat.clickUrl = null;
                integrat.clicked = false;
                if (!integrat.isBrowserActivity(activity)) {
                    if (!integrat.isRewardedActivity(activity)) {
                        if (integrat.isVideoActivity(activity)) {
                            integrat.adType = Advertising.AdType.VIDEO;
                        } else {
                            integrat.adType = Advertising.AdType.REWARDED_VIDEO;
                        }
                    } else {
                        integrat.adType = Advertising.AdType.INTERSTITIAL;
                    }
                } else {
                    integrat.adType = Advertising.AdType.INTERSTITIAL;
                }
                integrat.placementId = integrat.findReceiverPlacementId(activity, integrat.getAdIdFromIntent(activity));
                integrat.clickData = null;
                integrat.sendEvent(integrat.EVENT_AD_DISPLAYED, integrat.putAdFields(data, integrat.adType, integrat.placementId));
                final JSONObject extra = integrat.extractAdData(activity);
                if (extra != null) {
                    try {
                        extra.put(integrat.EVENT_KEY_AD_HASH, data.optString(integrat.EVENT_KEY_AD_HASH, null));
                    }
                    catch (JSONException ex) {}
                    integrat.handleImpression(extra);
                }
            }
        });
        this.registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decodeString3('\0', 0, 1).intern() + decodeString3('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, final Object... extraData) {
                integrat.handleImpression(data);
            }
        });
        this.registerForEvent(EVENT_INTG_AD_CLICKED + decodeString3('\0', 0, 1).intern() + decodeString3('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, final Object... extraData) {
                final String optString = data.optString(integrat.EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(optString)) {
                    integrat.clickUrl = optString;
                }
                if (integrat.isValidAdUrl(optString)) {
                    if (integrat.clickData != null) {
                        integrat.getAgent().copyJSONEntries(data, integrat.clickData);
                    }
                    integrat.sendEvent(integrat.EVENT_AD_CLICKED, integrat.putAdFields(data, integrat.adType, integrat.placementId));
                    integrat.clicked = true;
                }
            }
        });
        this.registerForEvent(EVENT_INTG_AD_CLOSED + decodeString3('\0', 0, 1).intern() + decodeString3('\u365a', 1, 18).intern(), new LocalEvent()
        {
            @Override
            public final void onEvent(final JSONObject data, Object... extraData) {
                final Activity activity = (Activity)this.getParam(1, extraData);
                if (!integrat.isBrowserActivity(activity) && !integrat.isRewardedActivity(activity) && !integrat.isVideoActivity(activity)
                        && !AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(integrat.getActivityType(activity))) {
                    if (AudienceNetworkActivity.Type.BROWSER.toString().equals(integrat.getActivityType(activity))) {
                        integrat.sendEvent(integrat.EVENT_BROWSER_CLOSED, integrat.putAdFields(data, integrat.adType, integrat.placementId));
                    }
                    return;
                }
                if (integrat.clickData != null) {
                    integrat.getAgent().copyJSONEntries(data, integrat.clickData);
                }
                integrat.sendEvent(integrat.EVENT_AD_CLOSED, integrat.putAdFields(data, integrat.adType, integrat.placementId));
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(integrat.receiver);
            }
        });
    }

    @Override
    public final void destroy() {
        this.getAgent().removeActivityListener(this.buildListenerConfig(AudienceNetworkActivity.class.getName()));
    }

    private JSONObject buildListenerConfig(final String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString3('\0', 19, 14).intern(), name);
            jsonObject.put(decodeString3('\ucd25', 33, 14).intern(), decodeString3('\u365a', 1, 18).intern());
            jsonObject.put(decodeString3('\u24f3', 47, 10).intern(), getWebViewJs());
            jsonObject.put(decodeString3('\0', 57, 16).intern(), true);
        }
        catch (JSONException ex) {
            LogUtils.LogError(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\u9bbc', 108, 29).intern() + ex + decodeString3('\0', 137, 3).intern() + ex.getLocalizedMessage());
        }
        return jsonObject;
    }

    private boolean isVideoActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        return type.equals(decodeString3('\0', 140, 5).intern()) || type.equals(decodeString3('\0', 145, 17).intern());
    }

    private boolean isBrowserActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        return type.equals(decodeString3('\0', 162, 7).intern()) || type.equals(decodeString3('\ub6e0', 169, 21).intern());
    }

    private boolean isRewardedActivity(final Activity activity) {
        final String type = this.getActivityType(activity);
        if (type == null) {
            return false;
        }
        return type.equals(decodeString3('\0', 190, 6).intern())
                || type.equals(decodeString3('\ud879', 196, 25).intern())
                || type.equals(decodeString3('\u07f0', 221, 25).intern())
                || type.equals(decodeString3('\u8906', 246, 28).intern())
                || type.equals(decodeString3('\uf35c', 274, 29).intern());
    }

    private String getActivityType(final Activity activity) {
        try {
            return activity.getIntent().getExtras().get(decodeString3('\0', 303, 8).intern()).toString();
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\0', 311, 27).intern(), decodeString3('\0', 338, 8).intern(), ex);
            return null;
        }
    }

    private JSONObject extractAdData(final Activity activity) {
        JSONObject result = null;
        if (!this.isRewardedActivity(activity)) {
            final Bundle extras = activity.getIntent().getExtras();
            String s = null;
            if (extras != null) {
                Object payload = extras.get(decodeString3('\0', 346, 34).intern());
                if (payload == null) {
                    payload = extras.get(decodeString3('\0', 380, 6).intern());
                }
                if (payload instanceof String) {
                    s = (String) payload;
                } else if (payload instanceof byte[]) {
                    // the payload may arrive gzip-compressed
                    s = decompressString((byte[]) payload);
                }
            }
            if (s == null) {
                final ObjectField objectField = this.getAgent().getObjectField(activity, new ContentFieldChecker(this), new ClassHierarchyFieldGetter(this), Arrays.asList(decodeString3('\0', 1278, 13).intern()), 5);
                if (objectField != null) {
                    s = (String) objectField.getValue();
                }
            }
            if (s != null) {
                String destinationUrl = null;
                String finalUrl = null;
                for (final String split : s.split(decodeString3('\uf942', 386, 7).intern())) {
                    final String s2 = split.split(decodeString3('\ub4a6', 393, 4).intern())[0];
                    final Matcher matcher = Pattern.compile(decodeString3('\u5890', 397, 19).intern()).matcher(s2);
                    if (matcher.matches()) {
                        destinationUrl = decodeString3('\uf942', 386, 7).intern() + matcher.group(1);
                        break;
                    }
                    final Matcher matcher2 = Pattern.compile(decodeString3('\u3fc8', 416, 23).intern()).matcher(s2);
                    if (matcher2.matches()) {
                        destinationUrl = decodeString3('\uf942', 386, 7).intern() + matcher2.group(1);
                        finalUrl = this.decodeUrlParam(destinationUrl);
                        break;
                    }
                }
                if (destinationUrl != null) {
                    result = this.buildAdParams(destinationUrl, finalUrl, decodeString3('\0', 439, 4).intern());
                }
            }
            return result;
        }
        final String type = this.getActivityType(activity);
        if (type != null && (type.equals(decodeString3('\0', 190, 6).intern())
                || type.equals(decodeString3('\ud879', 196, 25).intern())
                || type.equals(decodeString3('\uf35c', 274, 29).intern()))) {
            final ObjectField objectField = this.getAgent().getObjectField(activity, new PrefixFieldChecker(this), new ClassFieldGetter(this), Arrays.asList(decodeString3('\0', 1278, 13).intern()), 4);
            if (objectField != null) {
                final String value = (String) objectField.getValue();
                result = this.buildAdParams(value, this.decodeUrlParam(value), decodeString3('\0', 487, 6).intern());
            }
            return result;
        }
        return this.findAdDataInFields(activity);
    }

    private JSONObject buildAdParams(final String s, final String s2, final String s3) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(this.EVENT_KEY_DESTINATION_URL, s);
            jsonObject.put(this.EVENT_KEY_FINAL_URL, s2);
            jsonObject.put(this.EVENT_KEY_IMP_EXTRA_SOURCE, s3);
        }
        catch (JSONException ex) {}
        return jsonObject;
    }

    private String decodeUrlParam(final String s) {
        String substring = null;
        try {
            if (s.startsWith(decodeString3('\uc733', 443, 12).intern())) {
                return null;
            }
            final int start = s.indexOf(decodeString3('\0', 455, 5).intern());
            if (start < 0) {
                return null;
            }
            substring = s.substring(start + 5);
            return URLDecoder.decode(substring, decodeString3('\0', 460, 5).intern());
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\u1342', 465, 22).intern(), decodeString3('\0', 338, 8).intern(), ex);
            return substring;
        }
    }

    private JSONObject findAdDataInFields(final Activity activity) {
        final Object value = activity.getIntent().getExtras().get(decodeString3('\ubbd4', 493, 14).intern());
        try {
            if (value == null) {
                return null;
            }
            final List<?> list = (List<?>) this.getAgent().getFirstFieldOfType(value.getClass(), List.class).get(value);
            if (list == null) {
                return null;
            }
            final FieldDefinition build = this.getAgent().createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).build();
            for (final Object item : list) {
                final JSONObject adString = this.extractAdString(item);
                if (adString != null) {
                    return adString;
                }
                final Iterator<Field> iterator2 = this.getAgent().getFields(item.getClass(), build).iterator();
                while (iterator2.hasNext()) {
                    final JSONObject adString2 = this.extractAdString(iterator2.next().get(item));
                    if (adString2 != null) {
                        return adString2;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\u1942', 507, 49).intern() + ex.getLocalizedMessage(), decodeString3('\0', 338, 8).intern(), ex);
            return null;
        }
        return null;
    }

    private JSONObject extractAdString(final Object o) {
        if (o == null) {
            return null;
        }
        final String firstString = this.getAgent().getFirstString(o, decodeString3('\ucb34', 556, 9).intern());
        if (firstString == null) {
            return null;
        }
        return this.buildAdParams(firstString, this.getAgent().getQueryParameter(firstString, decodeString3('\0', 565, 4).intern()), decodeString3('\ud52c', 569, 6).intern());
    }

    private static String decompressString(final byte[] array) {
        try {
            final ByteArrayInputStream in = new ByteArrayInputStream(array);
            final GZIPInputStream in2 = new GZIPInputStream(in);
            final String stream = readStream(in2);
            in2.close();
            in.close();
            return stream;
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static String readStream(final InputStream in) throws IOException {
        final StringWriter out = new StringWriter();
        final InputStreamReader in2 = new InputStreamReader(in);
        final char[] array = new char[4096];
        while (true) {
            final int read = in2.read(array);
            switch (read != -1 ? 1 : 0) {
                case 0: {
                    final String string = out.toString();
                    out.close();
                    in2.close();
                    return string;
                }
                default: {
                    out.write(array, 0, read);
                    continue;
                }
            }
        }
    }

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

    private String getAdIdFromIntent(final Activity activity) {
        try {
            final String[] array = { decodeString3('\ud5ef', 575, 8).intern(), decodeString3('\u5f7a', 583, 22).intern(), decodeString3('\0', 605, 30).intern() };
            int i = 0;
            while (i < 3) {
                final String s = array[i];
                switch (activity.getIntent().getExtras().containsKey(s) ? 1 : 0) {
                    case 1: {
                        return activity.getIntent().getExtras().getString(s);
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
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\ua42f', 635, 44).intern() + ex.getLocalizedMessage(), decodeString3('\0', 338, 8).intern(), ex);
            return null;
        }
    }

    private boolean hookInterstitialListener(final Activity activity) {
        try {
            final FacebookAdIntegration integrat = this;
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
                    return integrat.getAgent().getFields(o, true);
                }
            }, Arrays.asList(decodeString3('\0', 1278, 13).intern()), 9);
            if (objectField != null) {
                final InterstitialAd interstitialAd = (InterstitialAd)objectField.getValue();
                final Field listenerField = this.getAgent().getFirstFieldOfType(objectField.getValue(), InterstitialAdListener.class);
                this.postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws Exception {
                        final InterstitialAdListener listener = (InterstitialAdListener)listenerField.get(interstitialAd);
                        // wrap the app's listener once so its callbacks are also reported
                        if (!(listener instanceof InterstitialListenerProxy)) {
                            interstitialAd.setAdListener(integrat.new InterstitialListenerProxy(listener));
                        }
                    }
                });
                return true;
            }
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\0', 1251, 27).intern(), decodeString3('\0', 338, 8).intern(), ex);
        }
        return false;
    }

    private String findReceiverPlacementId(final Activity activity, final String s) {
        try {
            final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
            final ArrayList<Object> receivers = new ArrayList<Object>();
            final Iterator<Field> iterator = findBroadcastMapFields().iterator();
            while (iterator.hasNext()) {
                final Field field = iterator.next();
                field.setAccessible(true);
                receivers.addAll(((HashMap<?, ?>)field.get(instance)).keySet());
            }
            final Iterator<Object> iterator2 = receivers.iterator();
            while (iterator2.hasNext()) {
                final BroadcastReceiver broadcastReceiver = (BroadcastReceiver)iterator2.next();
                if (broadcastReceiver.getClass().getName().startsWith(decodeString3('\0', 1291, 10).intern())) {
                    continue;
                }
                if (s != null && s.equals(this.getAgent().getFirstString(broadcastReceiver, decodeString3('\u62f4', 1301, 20).intern()))) {
                    return this.findAdIdentifier(broadcastReceiver);
                }
            }
            return null;
        }
        catch (Exception ex) {
            this.getAgent().sendErrorForIntegration(decodeString3('\u8afe', 73, 35).intern(), decodeString3('\0', 1321, 24).intern(), decodeString3('\0', 338, 8).intern(), ex);
        }
        return null;
    }

    private static List<Field> findBroadcastMapFields() {
        final ArrayList<Field> list = new ArrayList<Field>();
        final Field[] declaredFields = LocalBroadcastManager.class.getDeclaredFields();
        for (int length = declaredFields.length, i = 0; i < length; ++i) {
            final Field field = declaredFields[i];
            if (field.getType().equals(HashMap.class)
                    && field.getGenericType().toString().contains(decodeString3('\ucdb4', 1345, 17).intern())) {
                list.add(field);
            }
        }
        return list;
    }

    void sendAdClicked(final JSONObject data, final Advertising.AdType type, final String placementId, final String url, final String source) {
        final JSONObject copyJSONObject = this.getAgent().copyJSONObject(data);
        try {
            copyJSONObject.put(this.EVENT_KEY_CLICK_SOURCE, source);
            copyJSONObject.put(this.EVENT_KEY_CLICK_URL, url);
        }
        catch (JSONException ex) {}
        if (this.clickData != null) {
            this.getAgent().copyJSONEntries(copyJSONObject, this.clickData);
        }
        this.sendEvent(this.EVENT_AD_CLICKED, this.putAdFields(copyJSONObject, type, placementId));
    }

    void sendVideoStarted() {
        final JSONObject copyJSONObject = this.getAgent().copyJSONObject(this.eventData);
        this.sendEvent(this.EVENT_VIDEO_STARTED, this.putAdFields(copyJSONObject, this.adType, this.placementId));
    }

    void sendVideoCompleted() {
        final JSONObject copyJSONObject = this.getAgent().copyJSONObject(this.eventData);
        if (this.clickData != null) {
            this.getAgent().copyJSONEntries(copyJSONObject, this.clickData);
        }
        this.sendEvent(this.EVENT_VIDEO_COMPLETED, this.putAdFields(copyJSONObject, this.adType, this.placementId));
    }

    void sendVideoSkipped() {
        final JSONObject copyJSONObject = this.getAgent().copyJSONObject(this.eventData);
        this.sendEvent(this.EVENT_VIDEO_SKIPPED, this.putAdFields(copyJSONObject, this.adType, this.placementId));
    }

    // Decodes a string from the encoded table.
    private static String decodeString3(final char key, final int offset, final int length) {
        final char[] array = new char[length];
        for (int i = 0; i < length; ++i) {
            array[i] = (char) (int) (encodedChars[offset + i] ^ i * encodingKey ^ key);
        }
        return new String(array);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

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
            FacebookAdIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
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

    final class ClickReceiver extends BroadcastReceiver
    {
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
