package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.UidReadyCallback;
import com.dralatec.traceback.UserAdActionsCallback;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton facade over one AttributionCallback; every public method forwards to it, so the two
 * objects share one lifetime.
 */
public class DralatecTracebackImpl extends DralatecTraceback {

    /**
     * Private so getInstance is the only way to build it; the core is created here, so each
     * delegating call finds it non-null.
     */
    private DralatecTracebackImpl() {
        core = new AttributionCallback();
    }

    private AttributionCallback core;

    private static DralatecTracebackImpl instance = null;

    /**
     * Lazily creates the single instance; the class lock makes concurrent first calls build only
     * one.
     */
    public static DralatecTracebackImpl getInstance() {
        synchronized (DralatecTracebackImpl.class) {
            if (instance == null) {
                instance = new DralatecTracebackImpl();
            }
        }

        return instance;
    }

    // Core system

    @Override
    public void initialize(Application application, String gameId, String gameKey) {
        core.initialize(application, gameId, gameKey, false);
    }

    @Override
    public void initialize(Application application, String gameId, String gameKey,
                          boolean useStaging) {
        core.initialize(application, gameId, gameKey, useStaging);
    }

    /**
     * Activity overloads mirror the Application ones, with the same false default for useStaging.
     */
    @Override
    public void initialize(Activity activity, String gameId, String gameKey) {
        core.initialize(activity, gameId, gameKey, false);
    }

    @Override
    public void initialize(Activity activity, String gameId, String gameKey, boolean useStaging) {
        core.initialize(activity, gameId, gameKey, useStaging);
    }

    /**
     * Variants that take no gameKey; the core is named as handling the user id itself.
     */
    @Override
    public void initializeWithAutoUserId(Application application, String gameId) {
        core.initializeWithAutoUserId(application, gameId, false);
    }

    @Override
    public void initializeWithAutoUserId(Application application, String gameId, boolean useStaging) {
        core.initializeWithAutoUserId(application, gameId, useStaging);
    }

    @Override
    public void initializeWithAutoUserId(Activity activity, String gameId) {
        core.initializeWithAutoUserId(activity, gameId, false);
    }

    @Override
    public void initializeWithAutoUserId(Activity activity, String gameId, boolean useStaging) {
        core.initializeWithAutoUserId(activity, gameId, useStaging);
    }

    /**
     * Synchronized on this instance, so shutdown and isActive cannot interleave with each other.
     */
    @Override
    public synchronized void shutdown() {
        core.shutdown();
    }

    /**
     * Deprecated but still served by the core, so existing callers keep working.
     */
    @Deprecated
    public final synchronized boolean isActive() {
        return core.isActive();
    }

    @Override
    public void setUserConsent(boolean hasConsent) {
        core.setUserConsent(hasConsent);
    }

    /**
     * The listener is handed straight to the core; when and on which thread it fires is up to the
     * core.
     */
    @Override
    public void getGAIDWithFallbackAsync(Context context, final UidReadyCallback listener) {
        core.getGAIDWithFallbackAsync(context, listener);
    }

    @Override
    public void setUserId(String uid) {
        core.setUserId(uid);
    }

    @Override
    public void addTags(List<String> tags) {
        core.addTags(tags);
    }

    @Override
    public void removeTags(List<String> tags) {
        core.removeTags(tags);
    }

    @Override
    public void setAdListener(AdListener listener) {
        core.setAdListener(listener);
    }

    @Override
    public void getUserAdActions(UserAdActionsCallback callback) {
        core.getUserAdActions(callback);
    }

    @Override
    public void overrideCountryCode(String countryCode) {
        core.overrideCountryCode(countryCode);
    }

    // Advertising

    @Override
    public void onInAppPurchaseCompleted(String productId, double price, String currency) {
        core.onInAppPurchaseCompleted(productId, price, currency);
    }

    @Override
    public void onCrossPromotionAdDisplayed(Object raw, Advertising.AdType type, String placementId) {
        core.onCrossPromotionAdDisplayed(raw, type, placementId);
    }

    @Override
    public void onCrossPromotionAdClicked(Object raw, Advertising.AdType type, String placementId) {
        core.onCrossPromotionAdClicked(raw, type, placementId);
    }

    @Override
    public void onCrossPromotionAdClosed(Object raw, Advertising.AdType type, String placementId) {
        core.onCrossPromotionAdClosed(raw, type, placementId);
    }

    // Internal functionality

    public final String getWebViewJs(String placementName, String defaultJs,
                                     OnValueReceivedListener listener) {
        // The listener may be called later with a newer script than the one returned now.
        return core.getWebViewJs(placementName, defaultJs, listener);
    }

    public final String getUtilsJs(String placementName, String defaultJs,
                                   OnValueReceivedListener listener) {
        return core.getUtilsJs(placementName, defaultJs, listener);
    }

    public final JsContext createJsContext(String jsCode) {
        return core.createJsContext(jsCode);
    }

    public final <T>ObjectField<T> createObjectFieldFromField(Field field, Object advertisingId) {
        return core.createObjectFieldFromField(field, advertisingId);
    }

    public final <T> ObjectField<T> createObjectField(Object obj, ObjectFieldChecker checker,
                                                      FieldGetter getter, List<String> path,
                                                      int objectTypeId, boolean needsGetter) {
        return core.createObjectField(obj, checker, getter, path, objectTypeId, needsGetter);
    }

    public final void expandEvents(JSONObject event) {
        core.setupActivityListener(event);
    }

    public final void expandEventsWith(JSONObject event, EventExpander extraExpander) {
        core.setupActivityListener(event, extraExpander);
    }

    public final void sendEvent(JSONObject raw) {
        core.removeActivityListener(raw);
    }

    public final void sendUserEvent(JSONObject raw) {
        core.setupDialogListener(raw);
    }

    public final void reportSession(JSONObject notification) {
        core.removeDialogListener(notification);
    }

    public final void reportInstall(JSONObject notification) {
        core.setupViewListeners(notification);
    }

    public final void filterViews(JSONObject raw, ViewFilter filter) {
        core.setupViewListeners(raw, filter);
    }

    public final void reportView(JSONObject raw) {
        core.removeViewListeners(raw);
    }

    public final void addFrameListener(FrameListener listener) {
        core.addFrameListener(listener);
    }

    public final void removeFrameListener(FrameListener listener) {
        core.removeFrameListener(listener);
    }

    public final void setGroup(String group) {
        core.setGroup(group);
    }

    public final void setPlatform(String platform) {
        core.setPlatform(platform);
    }

    public final void setDebugLogging(boolean enabled) {
        core.setDebugLogging(enabled);
    }

    public final boolean isDebugEnabled() {
        return core.isDebugEnabled();
    }

    public final JSONObject getDeviceInfo() {
        return core.getDeviceInfo();
    }
}
