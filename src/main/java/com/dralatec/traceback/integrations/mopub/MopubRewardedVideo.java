package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RewardedMraidActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.WebViewClientWrapper;

import org.json.JSONObject;

/**
 * This is the Mopub rewarded video ad handler.
 */
final class MopubRewardedVideo extends MopubAdHandler {
    private static char[] cipherTable = {};
    private static char gridSize = '\u0005';
    @SuppressWarnings("FieldCanBeLocal")
    private BroadcastReceiver rewardedReceiver;
    @SuppressWarnings("FieldCanBeLocal")
    private BroadcastReceiver videoReceiver;

    MopubRewardedVideo(DralatecConnector connector) {
        super(connector);
    }

    @Override
    public void setupListeners() {
        try {
            getAgent().setupActivityListener(buildFlaggedEvent(RewardedMraidActivity.class.getName(), decodeString(18, "", (byte) 98).intern()));
        } catch (Throwable t) {
            // ignore...
        }
        getAgent().setupActivityListener(buildEvent(MraidVideoPlayerActivity.class.getName(), decodeString(18, "", (byte) 98).intern()));
    }

    @Override
    public void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, "", (byte) 10).intern() + decodeString(18, "", (byte) 98).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJSON, Object... params) {
                trackDisplay(eventJSON, (Activity) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, "", (byte) 10).intern() + decodeString(18, "", (byte) 98).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJSON, Object... params) {
                handleClick(eventJSON,
                        (WebView) getParam(0, params), (WebViewClientWrapper) getParam(1, params));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(1, "", (byte) 10).intern() + decodeString(18, "", (byte) 98).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventJSON, Object... params) {
                trackClosed(eventJSON, (Activity) getParam(1, params));
            }
        });
    }

    @Override
    public void destroy() {
        try {
            getAgent().removeActivityListener(buildFlaggedEvent(RewardedMraidActivity.class.getName(), decodeString(18, "", (byte) 98).intern()));
        } catch (Throwable t) {
            // ignore...
        }

        getAgent().removeActivityListener(buildEvent(MraidVideoPlayerActivity.class.getName(), decodeString(18, "", (byte) 98).intern()));
    }

    // Implementation

    @Override
    Advertising.AdType getAdType() {
        return Advertising.AdType.REWARDED_VIDEO;
    }

    @Override
    void prepareAd(Activity activity, Runnable afterPrepare) {
        boolean track = !prepareRewardedReceiver(activity, afterPrepare);

        if (track) {
            if (activity instanceof MraidVideoPlayerActivity) {
                VastVideoConfig vastVideoConfig = getVastConfig(activity);
                track = vastVideoConfig != null && vastVideoConfig.isRewardedVideo();

                if (track) {
                    handleVideoConfig((MraidVideoPlayerActivity) activity, vastVideoConfig, afterPrepare);
                    registerClickReceiver(activity);

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(decodeString(39, "", (byte) 56).intern());
                    rewardedReceiver = new VideoCompletedReceiver(this);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(rewardedReceiver, intentFilter);
                }
            } else {
                afterPrepare.run();
            }
        }
    }

    private boolean prepareRewardedReceiver(Activity activity, Runnable afterPrepare) {
        try {
            if (!(activity instanceof RewardedMraidActivity)) {
                return false;
            }

            resolveAdResponse((RewardedMraidActivity) activity, afterPrepare);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(decodeString(42, "", (byte) 9).intern());
            videoReceiver = new VideoCompletedReceiver(this);
            LocalBroadcastManager.getInstance(activity).registerReceiver(videoReceiver, intentFilter);
        } catch (NoClassDefFoundError noClassDef) {
            return false;
        }

        return true;
    }

    @Override
    boolean isAdActive(Activity activity) {
        if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig vastVideoConfig = getVastConfig(activity);
            return vastVideoConfig == null || !vastVideoConfig.isRewardedVideo();
        }
        return false;
    }

    @Override
    void trackClosed(JSONObject eventJSON, Activity dismissActivity) {
        super.trackClosed(eventJSON, dismissActivity);

        if (rewardedReceiver != null) {
            LocalBroadcastManager.getInstance(dismissActivity).unregisterReceiver(rewardedReceiver);
            rewardedReceiver = null;
        }
        if (videoReceiver != null) {
            LocalBroadcastManager.getInstance(dismissActivity).unregisterReceiver(videoReceiver);
            videoReceiver = null;
        }
    }

    // Decodes an obfuscated string, two characters at a time, using a grid-based table.
    private static String decodeString(int length, String encoded, byte shift) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = cipherTable;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
        }
        if (length > 1) {
            for (int pos = 0; pos < length; pos += 2) {
                char first = source[pos];
                char second = source[pos + 1];
                if (first == second) {
                    result[pos] = (char) (first - shift);
                    result[pos + 1] = (char) (second - shift);
                } else {
                    int firstRow = IntMath.divide(first, size);
                    int firstColumn = IntMath.remainder(first, size);
                    int secondRow = IntMath.divide(second, size);
                    int secondColumn = IntMath.remainder(second, size);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = IntMath.wrapDecrement(firstRow, size);
                        int nextSecondRow = IntMath.wrapDecrement(secondRow, size);
                        result[pos] = table[IntMath.multiplyAdd(nextFirstRow, firstColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(nextSecondRow, secondColumn, size)];
                    } else if (firstRow != secondRow) {
                        result[pos] = table[IntMath.multiplyAdd(firstRow, secondColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, size)];
                    } else {
                        int nextFirstColumn = IntMath.wrapDecrement(firstColumn, size);
                        int nextSecondColumn = IntMath.wrapDecrement(secondColumn, size);
                        result[pos] = table[IntMath.multiplyAdd(firstRow, nextFirstColumn, size)];
                        result[pos + 1] = table[IntMath.multiplyAdd(secondRow, nextSecondColumn, size)];
                    }
                }
            }
        }
        return new String(result);
    }
}
