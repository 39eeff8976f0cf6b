/*
 * Hooks a MoPub interstitial integration into the connector by watching three MoPub activity
 * classes and routing ad lifecycle events to handler methods of the base class. setupListeners and
 * destroy add and remove the same activity descriptors, and register binds five local events whose
 * keys end in two decoded suffixes. When a watched activity appears, prepareAd pulls ad data from
 * it, either through reflection or through base-class helpers, and must finish by running the
 * supplied callback on most paths. The static counters are shared by every method and
 * decodeString, so call order changes which branches later calls take.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.reflect.Field;

import org.json.JSONObject;

final class MoPubAdEventHandler extends MopubAdHandler {

    // Counters updated throughout the class; their parity selects between code paths.
    private static int opCounterA = 0;
    private static int opCounterB = 1;
    /**
     * Character combined by XOR into every output character by decodeString on its default path.
     */
    private static char decodeKey = '\u9148';
    MoPubAdEventHandler(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // Each counter step adds a constant and reduces modulo 128, keeping both counters in
        // 0..127; starting from opCounterB = 1 this sets opCounterA to 62.
        int r0 = opCounterB + 61;
        opCounterA = r0 % 128;
        // MraidActivity is registered through buildFlaggedEvent while the two other activities use
        // buildEvent, and all three share the same decoded suffix.
        getAgent().setupActivityListener(buildEvent(MoPubActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        getAgent().setupActivityListener(buildFlaggedEvent(MraidActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        getAgent().setupActivityListener(buildEvent(MraidVideoPlayerActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        int r2 = opCounterA + 111;
        opCounterB = r2 % 128;
    }

    @Override
    public final void register() {
        // The two suffixes are appended to each event constant, so a listener fires only for keys
        // built with exactly these decoded strings.
        String eventSuffix = decodeString("", "\0\0\0\0", '\u106b', "", 1545976086).intern();
        String listenerSuffix = decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern();
        final MoPubAdEventHandler handler = this;
        // Each anonymous listener reads its arguments by position and casts them, so a caller that
        // passes a different type at that index raises ClassCastException inside onEvent.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + eventSuffix + listenerSuffix, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... args) {
                // Display and close events take the Activity from args[1], while the extra-display
                // and click events read the WebView from args[0].
                handler.trackDisplay(data, (Activity) getParam(1, args));
            }
        });
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + eventSuffix + listenerSuffix, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... args) {
                handler.loadClickUrl(data, (WebView) getParam(0, args));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLICKED + eventSuffix + listenerSuffix, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... args) {
                // Click events also need the WebViewClientWrapper at args[1] and pass both objects
                // to handleClick.
                handler.handleClick(data, (WebView) getParam(0, args), (WebViewClientWrapper) getParam(1, args));
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + eventSuffix + listenerSuffix, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... args) {
                handler.trackClosed(data, (Activity) getParam(1, args));
            }
        });
        registerForEvent(EVENT_CUSTOM + eventSuffix + listenerSuffix, new LocalEvent() {
            @Override
            public final void onEvent(JSONObject data, Object... args) {
                // Custom events carry no usable arguments, so only the JSON payload reaches
                // trackImpression.
                handler.trackImpression(data);
            }
        });
        int r3 = opCounterA + 89;
        opCounterB = r3 % 128;
        switch (r3 % 2 == 0 ? 0 : 1) {
            case 1:
                return;
            default:
                int i = 71 / 0;
                return;
        }
    }

    @Override
    public final void destroy() {
        int r1 = opCounterB + 95;
        opCounterA = r1 % 128;
        // Builds the same three descriptors, with the same builder for each class, as
        // setupListeners, so teardown mirrors setup.
        getAgent().removeActivityListener(buildEvent(MoPubActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        getAgent().removeActivityListener(buildFlaggedEvent(MraidActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        getAgent().removeActivityListener(buildEvent(MraidVideoPlayerActivity.class.getName(), decodeString("", "\0\0\0\0", '\u1228', "", 487617021).intern()));
        int r0 = opCounterB + 75;
        opCounterA = r0 % 128;
        switch (r0 % 2 != 0 ? 16 : 72) {
            case 16:
                int length = ((Object[]) null).length;
                return;
            default:
                return;
        }
    }

    @Override
    final Advertising.AdType getAdType() {
        int r0 = opCounterA + 27;
        opCounterB = r0 % 128;
        // The handler reports every ad it manages as an interstitial, whatever activity shows it.
        Advertising.AdType adType = Advertising.AdType.INTERSTITIAL;
        if (r0 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int r1 = opCounterA + 119;
        opCounterB = r1 % 128;
        if (r1 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return adType;
    }

    @Override
    final void prepareAd(Activity parentActivity, Runnable afterPrepare) {
        AdResponse response;
        int r0 = opCounterB + 21;
        opCounterA = r0 % 128;
        // MoPubActivity keeps its AdReport in a field of its superclass, so the lookup walks
        // getSuperclass rather than the concrete class.
        if (parentActivity instanceof MoPubActivity) {
            MoPubActivity moPubActivity = (MoPubActivity) parentActivity;
            try {
                // Finds the report field by the AdReport class name, then finds the AdResponse
                // field inside the report by type; both need setAccessible before they can be
                // read.
                Field adReportField = getAgent().getFirstFieldWithPrefix(moPubActivity.getClass().getSuperclass(), AdReport.class.getName());
                adReportField.setAccessible(true);
                AdReport adReport = (AdReport) adReportField.get(moPubActivity);
                Field adResponseField = getAgent().getFirstFieldOfType(adReport, AdResponse.class);
                adResponseField.setAccessible(true);
                response = (AdResponse) adResponseField.get(adReport);
                // afterPrepare is handed to MopubImpressionListener here, so on success the
                // listener, not this method, decides when it runs.
                sendResponseToJs(response, new MopubImpressionListener(this, response, afterPrepare));
            } catch (Exception e) {
                // Any reflection or cast failure is reported with the exception message attached,
                // and afterPrepare still runs so the caller is not left waiting.
                getAgent().sendErrorForIntegration(decodeString("", "\0\0\0\0", '\u7abe', "", 0).intern(), decodeString("", "\0\0\0\0", '\uee01', "", -749146456).intern() + e.getLocalizedMessage(), decodeString("", "\0\0\0\0", '\u61dc', "", -760032133).intern(), e);
                afterPrepare.run();
            }
        } else {
            // MraidActivity goes to resolveAdResponse and MraidVideoPlayerActivity reads its VAST
            // config; any other activity just runs afterPrepare.
            switch (parentActivity instanceof MraidActivity ? 'c' : 19) {
                case 19:
                    switch (parentActivity instanceof MraidVideoPlayerActivity ? 1 : 0) {
                        case 1:
                            int r1 = opCounterB + 121;
                            opCounterA = r1 % 128;
                            VastVideoConfig vastVideoConfig = getVastConfig(parentActivity);
                            boolean rewarded = false;
                            // A null config counts as not rewarded, so a video with no readable
                            // config still goes through handleVideoConfig.
                            if (vastVideoConfig != null && vastVideoConfig.isRewardedVideo()) {
                                int r2 = opCounterB + 9;
                                opCounterA = r2 % 128;
                                rewarded = true;
                            }
                            if (!rewarded) {
                                // For non-rewarded video, preparation is handed to
                                // handleVideoConfig along with afterPrepare, and a click receiver
                                // is registered on the activity afterwards.
                                handleVideoConfig((MraidVideoPlayerActivity) parentActivity, vastVideoConfig, afterPrepare);
                                registerClickReceiver(parentActivity);
                                int r3 = opCounterA + 21;
                                opCounterB = r3 % 128;
                                return;
                            }
                            // A rewarded video returns here without calling afterPrepare or
                            // registering a click receiver.
                            return;
                        default:
                            afterPrepare.run();
                            return;
                    }
                default:
                    resolveAdResponse((MraidActivity) parentActivity, afterPrepare);
                    return;
            }
        }
    }

    @Override
    final boolean isAdActive(Activity adActivity) {
        int r0 = opCounterB + 17;
        opCounterA = r0 % 128;
        boolean rewarded = false;
        // Only the video player activity can count as active; every other activity type falls
        // through to false.
        if (adActivity instanceof MraidVideoPlayerActivity) {
            int r1 = opCounterB + 87;
            opCounterA = r1 % 128;
            VastVideoConfig vastVideoConfig;
            if (r1 % 2 != 0) {
                vastVideoConfig = getVastConfig(adActivity);
                int i = 55 / 0;
            } else {
                vastVideoConfig = getVastConfig(adActivity);
            }
            if (vastVideoConfig != null && vastVideoConfig.isRewardedVideo()) {
                int r2 = opCounterB + 115;
                opCounterA = r2 % 128;
                // The rewarded flag is set from the parity of the updated counter: with opCounterB
                // = 1, r2 is 116, which is even, so rewarded becomes true.
                rewarded = r2 % 2 == 0;
            }
            if (rewarded) {
                int r3 = opCounterA + 105;
                opCounterB = r3 % 128;
                return true;
            }
        }
        return false;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String message, String key, char mask, String salt, int shift) {
        // Null salt or key inputs become null arrays, and the working buffers are cloned below so
        // the arrays derived from the arguments are never changed.
        char[] saltChars = salt != null ? salt.toCharArray() : null;
        char[] keyChars;
        if (key != null) {
            int r0 = opCounterA + 11;
            opCounterB = r0 % 128;
            if (r0 % 2 == 0) {
                keyChars = key.toCharArray();
                int i = 74 / 0;
            } else {
                keyChars = key.toCharArray();
            }
        } else {
            keyChars = null;
        }
        char[] messageChars;
        if (message == null) {
            messageChars = null;
        } else {
            int r1 = opCounterB + 107;
            opCounterA = r1 % 128;
            messageChars = message.toCharArray();
            if (r1 % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        char[] resultChars;
        char[] saltBuffer = saltChars.clone();
        char[] keyBuffer = keyChars.clone();
        // Before the loop, the first salt character is XORed with mask and the third key character
        // is raised by shift, so each caller's arguments seed different buffer contents.
        saltBuffer[0] ^= mask;
        keyBuffer[2] += (char) shift;
        int bufferLength = messageChars.length;
        resultChars = new char[bufferLength];
        int offset = 0;
        while (offset < bufferLength) {
            int r2 = opCounterB + 3;
            opCounterA = r2 % 128;
            if (r2 % 2 != 0) {
                // CharMixer.mixRound updates the buffers in place for every offset before a
                // character is produced, so each output character depends on all the rounds before
                // it.
                CharMixer.mixRound(saltBuffer, keyBuffer, offset);
                resultChars[offset] = (char) ((int) (((long) (messageChars[offset] | saltBuffer[(offset - 3) * 3])) - ((long) decodeKey)));
                offset += 29;
                continue;
            }
            CharMixer.mixRound(saltBuffer, keyBuffer, offset);
            // On the default path each output character is the message character XORed with salt
            // slot (offset+3)%4 and with decodeKey; offset 0 reads slot 3, offset 1 reads slot 0,
            // then slots cycle 1, 2, 3.
            resultChars[offset] = (char) ((int) (((long) (messageChars[offset] ^ saltBuffer[(offset + 3) % 4])) ^ ((long) decodeKey)));
            offset++;
        }
        return new String(resultChars);
    }
}
