/*
 * Groups the services the connectors draw on. These cover listener setup for activities, dialogs,
 * views and frames, reflective field search, JSON copying, URL and HTML helpers, listener
 * replacement on views and media players, script loading and calling, error reporting, and the two
 * handlers ConnectorAdListener posts work to. Each setup call takes a JSON config that its remove
 * call takes again, and the connectors rebuild the same config for both calls.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * What the SDK core offers the connectors; internal/Agent is the implementation the core
 * hands them.
 */
public interface IAgent {
    void setupActivityListener(JSONObject json);
    /**
     * The expander, when given, is kept with that config.
     */
    void setupActivityListener(JSONObject json, EventExpander expander);
    void removeActivityListener(JSONObject json);
    void setupDialogListener(JSONObject json);
    void removeDialogListener(JSONObject json);
    void setupViewListeners(JSONObject json);
    /**
     * The filter's shouldKeep chooses which views the config keeps.
     */
    void setupViewListeners(JSONObject json, ViewFilter filter);
    void removeViewListeners(JSONObject json);
    /**
     * The listener's onFrameChanged runs on each drawn frame while it stays set up, until
     * removeFrameListener gets the same listener.
     */
    void setupFrameListener(FrameListener listener);
    void removeFrameListener(FrameListener listener);
    Activity getCurrentActivity();
    WebView getAdWebViewFromActivity(Activity activity, int index, String classPrefix);
    JSONObject copyJSONObject(JSONObject json);
    /**
     * TapjoyEvents passes true when it keeps a displayed ad's data for that ad's later events.
     */
    JSONObject copyJSONObject(JSONObject json, boolean applyFilter);
    /**
     * Copies the entries of source into target. The connectors use it to add a kept ad's data to
     * an event's data before sending it.
     */
    void copyJSONEntries(JSONObject target, JSONObject source);
    void copyJSONEntries(JSONObject target, JSONObject source, boolean applyFilter);
    Field[] getFields(Object o);
    /**
     * Without the flag, only the class's own fields are listed, and true adds its superclasses'
     * fields, as the facebookan field getters use them.
     */
    Field[] getFields(Object o, boolean inSuperclasses);
    String extractPackageNameFromString(String url);
    String getFirstString(Object o, String contained);
    String getFirstString(Class clazz, String contained);
    Field getFirstFieldWithPrefix(Class clazz, String typeNamePrefix);
    <T> Field getFirstFieldOfType(Object obj, Class<T> cls);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, boolean inSuperclasses);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int modifiers, int excludedModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, boolean inSuperclasses, int modifiers, int excludedModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, int modifiers, int excludedModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses, int modifiers,
            int excludedModifiers);
    <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses, int modifiers,
            int excludedModifiers, boolean exactType, int depth);
    <T> Field getField(Class clazz, FieldDefinition fieldDef);
    /**
     * Both take a definition from createFieldDefBuilder: getField answers one match and this
     * overload answers all of them.
     */
    List<Field> getFields(Class clazz, FieldDefinition fieldDef);
    FieldDefinitionBuilder createFieldDefBuilder();
    Field[] combineFields(Field[] a, Field[] b);
    long currentTimeInMilis();
    JSONObject getLastTouch();
    String getQueryParameter(String url, String parameter);
    List<String> getAllUrlsFromHtml(String html, String contained);
    int versionCompare(String ver1, String ver2);
    <T> ObjectField<T> createObjectField(Field targetField, Object target);
    <T> ObjectField<T> getObjectField(Object container, ObjectFieldChecker checker, FieldGetter getter,
            List<String> outsidePackages, int maxDepth);
    <T> ObjectField<T> getObjectField(Object container, ObjectFieldChecker checker, FieldGetter getter,
            List<String> outsidePackages, int maxDepth, boolean followWeakReferences);
    boolean isViewVisible(View v);
    View.OnClickListener getOnClickListener(View target);
    View.OnTouchListener getOnTouchListener(View target);
    void replaceOnClickListener(View v, View.OnClickListener listener);
    void replaceOnTouchListener(View v, View.OnTouchListener listener);
    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener completionListener);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener completionListener);
    void replaceOnMediaPreparedListener(View video, MediaPlayer.OnPreparedListener originalListener);
    boolean isObfuscated();
    void sendErrorForIntegration(String tag, String message, String detail, Throwable exception);
    void sendErrorForIntegration(String tag, String message, String detail, Throwable exception, JSONObject extras);
    /**
     * The script comes back for the placement and connector named, and the listener's
     * onValueReceived is told when a newer value arrives for it.
     */
    String getUtilsJs(String placementName, String connectorName, OnValueReceivedListener listener);
    String getWebViewJs(String placementName, String connectorName, OnValueReceivedListener listener);
    /**
     * The returned JsContext calls functions of the given script and answers through a JsCallback.
     */
    JsContext createJsContext(String jsCode);
    void removeImpExtraEnrtiesFromJson(JSONObject json);
    <E extends View> E getView(View root, Class<E> clazz, boolean shownOnly);
    JSONObject getImpExtra(JSONObject json);
    boolean hasImpExtra(JSONObject json);
    /**
     * ConnectorAdListener posts deferred ad SDK callbacks to this handler.
     */
    Handler getConnectorHandler();
    /**
     * ConnectorAdListener queues main-thread work here whenever it is called off the main thread.
     */
    Handler getMainHandler();
}
