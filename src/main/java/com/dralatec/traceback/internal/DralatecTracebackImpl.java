/*
 * Exposes the SDK's public calls and internal hooks through one lazily created instance, whose
 * private constructor builds the TracebackCore that everything else delegates to. Overloads that
 * omit useStaging pass false, and the other methods hand their arguments unchanged to the core
 * method of the same name. The JS hooks return a value at once and also pass the core a listener
 * it may call later. Only shutdown and isActive are synchronized on the instance; the other calls
 * take no lock here.
 */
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
 * Singleton facade over one TracebackCore; every public method forwards to it, so the two
 * objects share one lifetime.
 */
public class DralatecTracebackImpl extends DralatecTraceback {

    /**
     * Private, so getInstance is the only way to get an object, and the core is created exactly
     * once per instance.
     */
    private DralatecTracebackImpl() {
        core = new TracebackCore();
    }

    /**
     * Assigned only in the constructor; shutdown forwards to it without replacing it, so later
     * calls still reach the same core.
     */
    private TracebackCore core;

    private static DralatecTracebackImpl instance = null;

    /**
     * The check and the creation run under the class lock, so threads racing on the first call end
     * up sharing one instance.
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
    public void initialize(Application application, String gameId, String userId) {
        // Passing false keeps the non-staging setting; the four-argument overload lets callers
        // choose.
        core.initialize(application, gameId, userId, false);
    }

    @Override
    public void initialize(Application application, String gameId, String userId,
                          boolean useStaging) {
        core.initialize(application, gameId, userId, useStaging);
    }

    @Override
    public void initialize(Activity activity, String gameId, String userId) {
        // The Activity overloads mirror the Application ones, passing the Activity itself to the
        // core.
        core.initialize(activity, gameId, userId, false);
    }

    @Override
    public void initialize(Activity activity, String gameId, String userId, boolean useStaging) {
        core.initialize(activity, gameId, userId, useStaging);
    }

    /**
     * Variants that take no user id; the core takes the device's id for it.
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

    @Override
    public synchronized void shutdown() {
        // The core's shutdown runs under this object's lock, the same lock isActive takes.
        core.shutdown();
    }

    @Deprecated
    public final synchronized boolean isActive() {
        return core.isActive();
    }

    @Override
    public void setUserConsent(boolean hasConsent) {
        core.setUserConsent(hasConsent);
    }

    @Override
    public void getGAIDWithFallbackAsync(Context context, final UidReadyCallback listener) {
        // The id arrives through the listener instead of a return value.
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
        // Results come back through the callback, not as a return value.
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

    public final String getWebViewJs(String placementName, String connectorName,
                                     OnValueReceivedListener listener) {
        // Returns the core's value now; the listener may receive a newer one later, so callers can
        // start with this value and swap it when the listener fires.
        return core.getWebViewJs(placementName, connectorName, listener);
    }

    public final String getUtilsJs(String placementName, String connectorName,
                                   OnValueReceivedListener listener) {
        // Works like getWebViewJs, but for the utils script.
        return core.getUtilsJs(placementName, connectorName, listener);
    }

    public final JsContext createJsContext(String jsCode) {
        return core.createJsContext(jsCode);
    }

    public final <T>ObjectField<T> createObjectFieldFromField(Field field, Object holder) {
        return core.createObjectFieldFromField(field, holder);
    }

    public final <T> ObjectField<T> createObjectField(Object object, ObjectFieldChecker checker,
                                                      FieldGetter getter, List<String> outsidePackages,
                                                      int maxDepth, boolean followWeakReferences) {
        // All six arguments go to the core unchanged, including the depth limit and the
        // weak-reference flag.
        return core.createObjectField(object, checker, getter, outsidePackages, maxDepth, followWeakReferences);
    }

    public final void setupActivityListener(JSONObject config) {
        core.setupActivityListener(config);
    }

    public final void setupActivityListener(JSONObject config, EventExpander expander) {
        // Same setup as the one-argument overload, with the EventExpander also handed to the core.
        core.setupActivityListener(config, expander);
    }

    public final void removeActivityListener(JSONObject config) {
        // Removal takes a JSONObject config, as setup does.
        core.removeActivityListener(config);
    }

    public final void setupDialogListener(JSONObject config) {
        core.setupDialogListener(config);
    }

    public final void removeDialogListener(JSONObject config) {
        core.removeDialogListener(config);
    }

    public final void setupViewListeners(JSONObject config) {
        core.setupViewListeners(config);
    }

    public final void setupViewListeners(JSONObject config, ViewFilter filter) {
        // Same view setup, with the ViewFilter also passed to the core.
        core.setupViewListeners(config, filter);
    }

    public final void removeViewListeners(JSONObject config) {
        core.removeViewListeners(config);
    }

    public final void addFrameListener(FrameListener listener) {
        // Frame listeners are added and removed by passing a listener to these two methods.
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
        // Both this setter and isDebugEnabled forward to the core.
        core.setDebugLogging(enabled);
    }

    public final boolean isDebugEnabled() {
        return core.isDebugEnabled();
    }

    public final JSONObject getDeviceInfo() {
        return core.getDeviceInfo();
    }
}
