/*
 * Every method here is abstract, and getInstance answers the internal implementation's instance,
 * which does the work. The initialize overloads differ only in taking an Application or an
 * Activity, in whether the caller passes the user id, and in the optional useStaging flag.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.internal.DralatecTracebackImpl;

import java.util.List;

/**
 * The SDK's public API; {@link #getInstance()} answers the one instance.
 */
public abstract class DralatecTraceback {

    /**
     * Delegates to DralatecTracebackImpl, so callers need only this public type.
     */
    public static DralatecTraceback getInstance() {
        return DralatecTracebackImpl.getInstance();
    }

    public abstract void initialize(Application application, String gameId, String userId);

    public abstract void initialize(Application application, String gameId, String userId, boolean useStaging);

    public abstract void initialize(Activity activity, String gameId, String userId);

    public abstract void initialize(Activity activity, String gameId, String userId, boolean useStaging);

    public abstract void initializeWithAutoUserId(Application application, String gameId);

    public abstract void initializeWithAutoUserId(Application application, String gameId, boolean useStaging);

    public abstract void initializeWithAutoUserId(Activity activity, String gameId);

    public abstract void initializeWithAutoUserId(Activity activity, String gameId, boolean useStaging);

    public abstract void shutdown();

    public abstract void setUserConsent(boolean hasConsent);

    public abstract void getGAIDWithFallbackAsync(Context context, UidReadyCallback listener);

    public abstract void setUserId(String uid);

    public abstract void addTags(List<String> tags);

    public abstract void removeTags(List<String> tags);

    /**
     * The listener hears each displayed and closed ad, with its source and AdType.
     */
    public abstract void setAdListener(AdListener listener);

    /**
     * The answer comes through the callback as a list of AdAction, each exposing its JSON.
     */
    public abstract void getUserAdActions(UserAdActionsCallback callback);

    public abstract void overrideCountryCode(String countryCode);

    public abstract void onInAppPurchaseCompleted(String productId, double price, String currency);

    /**
     * raw takes any object, and these three calls take the same arguments for a display, a click
     * and a close.
     */
    public abstract void onCrossPromotionAdDisplayed(Object raw, Advertising.AdType type, String placementId);

    public abstract void onCrossPromotionAdClicked(Object raw, Advertising.AdType type, String placementId);

    public abstract void onCrossPromotionAdClosed(Object raw, Advertising.AdType type, String placementId);
}
