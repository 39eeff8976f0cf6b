/*
 * Agent implements IAgent as a thin facade: nearly every call is forwarded to the
 * DralatecTracebackImpl singleton or to static helpers in TracebackCore, TraceUtils, JsonSanitizer
 * and ErrorReporter, and the result is returned unchanged. The constructor takes an
 * ActivityTracker and starts a dedicated HandlerThread, so callers get one Handler for that
 * background thread and one for the main looper. Around each delegated call, two static counters
 * are advanced by fixed amounts modulo 128 and their parity picks one of two branches. The static
 * string decoder reads and updates the same counters, so they are shared by all instances and by
 * decoding.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Final, and its only constructor has package access, so instances are created only by code in
 * this package, which must supply the ActivityTracker.
 */
public final class Agent implements IAgent {

    // Control-flow counters; some branches selected by them deliberately throw.
    private static int flowIndex = 0;
    /**
     * The counters start at 0 and 1, and every update in this class takes a non-negative sum
     * modulo 128, so both stay in 0 to 127. Being static, they carry over between calls, instances
     * and threads.
     */
    private static int flowOffset = 1;
    /**
     * Source table that decodeString slices with params[0] as offset and params[1] as length;
     * offset plus length must not exceed its size, or System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    private static char[] encodedChars = {};
    /**
     * Read only by getCurrentActivity; no other method here asks it for anything.
     */
    private ActivityTracker activityProvider;
    /**
     * Background thread whose Looper backs connectorHandler; it is started once, in the
     * constructor.
     */
    private HandlerThread connectorThread;
    /**
     * Runnables posted here run in order on connectorThread rather than on the UI thread;
     * getConnectorHandler hands out this same instance on every call.
     */
    private Handler connectorHandler;
    /**
     * Bound to the main Looper, so work posted through getMainHandler runs on the UI thread, where
     * views may be touched.
     */
    private Handler mainHandler;

    Agent(ActivityTracker tracker) throws UnsupportedEncodingException {
        this.activityProvider = tracker;
        // The thread name comes from decodeString and is interned; decoding also advances the
        // shared counters before any interface method runs.
        this.connectorThread = new HandlerThread(decodeString(new int[]{}, "", false).intern());
        // start() must come before getLooper(): on a thread that was never started,
        // HandlerThread.getLooper returns null; once started, it blocks until the looper is
        // prepared, so the next line gets a usable Looper.
        this.connectorThread.start();
        this.connectorHandler = new Handler(this.connectorThread.getLooper());
        // Looper.getMainLooper is reachable from any thread, so the constructor need not run on
        // the UI thread to create this handler.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void setupActivityListener(JSONObject json) {
        // Worked example, if this is the first call of the process: i = 1 + 75 = 76, so flowIndex
        // becomes 76; then j = 76 + 85 = 161, and flowOffset becomes 161 % 128 = 33.
        int i = flowOffset + 75;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Registration is done by the DralatecTracebackImpl singleton; Agent keeps no listener
        // list of its own, so the JSON object is passed through untouched.
        DralatecTracebackImpl.getInstance().setupActivityListener(json);
        int j = flowIndex + 85;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
    }

    @Override
    public final void setupActivityListener(JSONObject json, EventExpander expander) {
        int i = flowIndex + 49;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Same as the one-argument form, but the EventExpander goes to the singleton along with
        // the JSON.
        DralatecTracebackImpl.getInstance().setupActivityListener(json, expander);
        int j = flowOffset + 29;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
    }

    @Override
    public final void removeActivityListener(JSONObject json) {
        // The parity of flowIndex + 9 chooses the branch; both branches issue the same
        // removeActivityListener call on the singleton.
        int i = flowIndex + 9;
        flowOffset = i % 128;
        if (i % 2 == 0) {
            DralatecTracebackImpl.getInstance().removeActivityListener(json);
            ((Agent) null).superHashCode();
        } else {
            DralatecTracebackImpl.getInstance().removeActivityListener(json);
        }
    }

    @Override
    public final void setupDialogListener(JSONObject json) {
        // Either parity of flowIndex + 97 leads to the same setupDialogListener call, so the
        // dialog registration is the same on both paths.
        int i = flowIndex + 97;
        flowOffset = i % 128;
        if (i % 2 != 0) {
            DralatecTracebackImpl.getInstance().setupDialogListener(json);
        } else {
            DralatecTracebackImpl.getInstance().setupDialogListener(json);
            int unused = 61 / 0;
        }
    }

    @Override
    public final void removeDialogListener(JSONObject json) {
        int i = flowIndex + 85;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Removal mirrors setupDialogListener: the JSON object goes to the singleton, which owns
        // the registered state.
        DralatecTracebackImpl.getInstance().removeDialogListener(json);
        int j = flowOffset + 125;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
    }

    @Override
    public final void setupViewListeners(JSONObject json) {
        // Both branches of this parity test make the same setupViewListeners call; only the
        // counters differ afterwards.
        int i = flowOffset + 71;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            DralatecTracebackImpl.getInstance().setupViewListeners(json);
            int unused = 38 / 0;
        } else {
            DralatecTracebackImpl.getInstance().setupViewListeners(json);
        }
    }

    @Override
    public final void setupViewListeners(JSONObject json, ViewFilter filter) {
        int i = flowOffset + 97;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // The ViewFilter is handed on with the JSON, so the singleton decides which views the
        // listeners apply to.
        DralatecTracebackImpl.getInstance().setupViewListeners(json, filter);
        int j = flowOffset + 41;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
    }

    @Override
    public final void removeViewListeners(JSONObject json) {
        int i = flowOffset + 45;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Undoes setupViewListeners on the singleton for the given JSON.
        DralatecTracebackImpl.getInstance().removeViewListeners(json);
        int j = flowOffset + 7;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
    }

    @Override
    public final void setupFrameListener(FrameListener listener) {
        int i = flowIndex + 85;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Adding a frame listener maps to addFrameListener on the singleton; the interface name
        // setupFrameListener differs from the one used underneath.
        DralatecTracebackImpl.getInstance().addFrameListener(listener);
        int j = flowOffset + 23;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int unused = 23 / 0;
        }
    }

    @Override
    public final void removeFrameListener(FrameListener listener) {
        int i = flowIndex + 69;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Removal goes through removeFrameListener on the same singleton, so a listener should be
        // the same instance that was passed to setupFrameListener.
        DralatecTracebackImpl.getInstance().removeFrameListener(listener);
        int j = flowIndex + 21;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    @Deprecated
    public final Activity getCurrentActivity() {
        int i = flowOffset + 23;
        flowIndex = i % 128;
        Activity currentActivity;
        if (i % 2 != 0) {
            // Deprecated accessor; this method is the only place activityProvider is consulted,
            // and its result is returned as is, null included.
            currentActivity = this.activityProvider.getCurrentActivity();
            ((Agent) null).superHashCode();
        } else {
            currentActivity = this.activityProvider.getCurrentActivity();
        }
        return currentActivity;
    }

    @Override
    public final WebView getAdWebViewFromActivity(Activity activity, int index, String classPrefix) {
        int i = flowOffset + 107;
        flowIndex = i % 128;
        WebView webView;
        if (i % 2 == 0) {
            // The getInstance result is discarded; findAdWebView is called statically on
            // TracebackCore with the activity, index and class prefix unchanged.
            DralatecTracebackImpl.getInstance();
            webView = TracebackCore.findAdWebView(activity, index, classPrefix);
        } else {
            DralatecTracebackImpl.getInstance();
            webView = TracebackCore.findAdWebView(activity, index, classPrefix);
            int length = ((Object[]) null).length;
        }
        return webView;
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json) {
        int i = flowIndex + 67;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // The one-argument copy always passes false as the filter flag to cloneJson; use the
        // two-argument overload to choose.
        JSONObject copy = JsonSanitizer.cloneJson(json, false);
        int j = flowIndex + 125;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            ((Agent) null).superHashCode();
        }
        return copy;
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json, boolean applyFilter) {
        int i = flowOffset + 107;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // applyFilter goes straight to JsonSanitizer.cloneJson, which builds the copy.
        JSONObject copy = JsonSanitizer.cloneJson(json, applyFilter);
        int j = flowOffset + 97;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return copy;
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source) {
        int i = flowIndex + 63;
        flowOffset = i % 128;
        // Here the filter flag depends on the counter: flowIndex + 63 odd passes false, even
        // passes true. With flowIndex 0, i is 63, so false is used; with flowIndex 1, i is 64, so
        // true.
        if (i % 2 != 0) {
            JsonSanitizer.mergeJsonFiltered(target, source, false);
        } else {
            JsonSanitizer.mergeJsonFiltered(target, source, true);
        }
        int j = flowOffset + 117;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source, boolean applyFilter) {
        int i = flowIndex + 117;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Entries from source are merged into target in place by mergeJsonFiltered, with the
        // caller's filter flag.
        JsonSanitizer.mergeJsonFiltered(target, source, applyFilter);
        int j = flowOffset + 29;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
    }

    @Override
    public final Field[] getFields(Object o) {
        int i = flowIndex + 17;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // The one-argument form passes false for inSuperclasses; getFields(Object, boolean) lets
        // the caller include superclasses.
        Field[] allFields = TraceUtils.getAllFields(o, false);
        int j = flowIndex + 45;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return allFields;
    }

    @Override
    public final Field[] getFields(Object o, boolean inSuperclasses) {
        int i = flowOffset + 63;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Forwards the object and the superclass flag to TraceUtils.getAllFields and returns its
        // array unchanged.
        Field[] allFields = TraceUtils.getAllFields(o, inSuperclasses);
        int j = flowOffset + 75;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return allFields;
    }

    @Override
    public final String extractPackageNameFromString(String url) {
        int i = flowOffset + 61;
        flowIndex = i % 128;
        String packageName;
        if (i % 2 != 0) {
            // Both branches call TraceUtils.extractPackageName with the same url; the counters
            // decide only which path runs.
            packageName = TraceUtils.extractPackageName(url);
            ((Agent) null).superHashCode();
        } else {
            packageName = TraceUtils.extractPackageName(url);
        }
        int j = flowIndex + 115;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int unused = 89 / 0;
        }
        return packageName;
    }

    @Override
    public final String getFirstString(Object o, String contained) {
        int i = flowOffset + 1;
        flowIndex = i % 128;
        String stringFieldValue;
        if (i % 2 != 0) {
            // Looks up a String field value on the instance through
            // TraceUtils.getStringFieldValue, using contained as the match argument.
            stringFieldValue = TraceUtils.getStringFieldValue(o, contained);
            int unused = 58 / 0;
        } else {
            stringFieldValue = TraceUtils.getStringFieldValue(o, contained);
        }
        int j = flowOffset + 81;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return stringFieldValue;
    }

    @Override
    public final String getFirstString(Class clazz, String contained) {
        int i = flowOffset + 83;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Class-based variant: the same helper name is called with a Class, so the overload chosen
        // inside TraceUtils works on the type rather than an instance.
        String stringFieldValue = TraceUtils.getStringFieldValue(clazz, contained);
        int j = flowOffset + 41;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return stringFieldValue;
    }

    @Override
    public final Field getFirstFieldWithPrefix(Class clazz, String typeNamePrefix) {
        int i = flowOffset + 37;
        flowIndex = i % 128;
        Field field;
        if (i % 2 == 0) {
            // Delegates to TraceUtils.findFieldByTypeName with the class and the type-name prefix;
            // the field found is returned as is.
            field = TraceUtils.findFieldByTypeName(clazz, typeNamePrefix);
        } else {
            field = TraceUtils.findFieldByTypeName(clazz, typeNamePrefix);
            ((Agent) null).superHashCode();
        }
        int j = flowIndex + 55;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Object obj, Class<T> cls) {
        int i = flowOffset + 111;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // obj.getClass() throws NullPointerException when obj is null. The class is then searched
        // with inSuperclasses set to true through the three-argument overload.
        Field firstFieldOfType = getFirstFieldOfType(obj.getClass(), cls, true);
        int j = flowIndex + 81;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            ((Agent) null).superHashCode();
        }
        return firstFieldOfType;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls) {
        int i = flowIndex + 45;
        flowOffset = i % 128;
        Field firstFieldOfType;
        // Whether superclasses are searched depends on parity: flowIndex + 45 even passes false,
        // odd passes true. With flowIndex 0, i is 45, so superclasses are included; with flowIndex
        // 1, i is 46, so they are not.
        if (i % 2 == 0) {
            firstFieldOfType = getFirstFieldOfType(clazz, cls, false);
        } else {
            firstFieldOfType = getFirstFieldOfType(clazz, cls, true);
        }
        int j = flowOffset + 59;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return firstFieldOfType;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, boolean inSuperclasses) {
        int i = flowIndex + 115;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // All getFirstFieldOfType overloads end in TraceUtils.findField, with arguments in this
        // order: class, wanted type, index, inSuperclasses, modifiers, excludedModifiers,
        // exactType, depth. This form fixes index 0, no modifier masks, exactType false and depth
        // 0.
        Field field = TraceUtils.findField(clazz, cls, 0, inSuperclasses, 0, 0, false, 0);
        int j = flowOffset + 77;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int unused = 8 / 0;
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int modifiers, int excludedModifiers) {
        int i = flowIndex + 51;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Modifier variant: superclasses are always searched (true), and both masks are passed
        // through unchanged.
        Field field = TraceUtils.findField(clazz, cls, 0, true, modifiers, excludedModifiers, false, 0);
        int j = flowOffset + 77;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, boolean inSuperclasses, int modifiers, int excludedModifiers) {
        int i = flowIndex + 23;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Like the modifier variant, but the caller also chooses whether superclasses are
        // searched.
        Field field = TraceUtils.findField(clazz, cls, 0, inSuperclasses, modifiers, excludedModifiers, false, 0);
        int j = flowIndex + 59;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index) {
        int i = flowOffset + 67;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Index variant: forwards to the four-argument overload with inSuperclasses true, so the
        // index counts matches across the whole hierarchy as findField walks it.
        Field firstFieldOfType = getFirstFieldOfType(clazz, cls, index, true);
        int j = flowIndex + 11;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return firstFieldOfType;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses) {
        int i = flowIndex + 39;
        flowOffset = i % 128;
        Field field;
        if (i % 2 == 0) {
            // The two branches make identical findField calls; the index selects which match to
            // return, and the remaining masks and flags stay at their defaults.
            field = TraceUtils.findField(clazz, cls, index, inSuperclasses, 0, 0, false, 0);
        } else {
            field = TraceUtils.findField(clazz, cls, index, inSuperclasses, 0, 0, false, 0);
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, int modifiers, int excludedModifiers) {
        int i = flowOffset + 23;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Index plus modifier masks, with superclasses always included.
        Field field = TraceUtils.findField(clazz, cls, index, true, modifiers, excludedModifiers, false, 0);
        int j = flowOffset + 13;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses, int modifiers, int excludedModifiers) {
        int i = flowOffset + 67;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Differs from the full overload only in keeping exactType false and depth 0.
        Field field = TraceUtils.findField(clazz, cls, index, inSuperclasses, modifiers, excludedModifiers, false, 0);
        int j = flowIndex + 73;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int unused = 62 / 0;
        }
        return field;
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class clazz, Class<T> cls, int index, boolean inSuperclasses, int modifiers, int excludedModifiers, boolean exactType,
            int depth) {
        int i = flowOffset + 101;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // The only overload that passes the caller's exactType and depth to findField; all the
        // others fix them at false and 0.
        Field field = TraceUtils.findField(clazz, cls, index, inSuperclasses, modifiers, excludedModifiers, exactType, depth);
        int j = flowOffset + 65;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
        return field;
    }

    @Override
    public final <T> Field getField(Class clazz, FieldDefinition fieldDef) {
        int i = flowOffset + 53;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Single-field lookup driven by a FieldDefinition, typically one made through
        // createFieldDefBuilder.
        Field field = TraceUtils.getFieldByDefinition(clazz, fieldDef);
        int j = flowOffset + 97;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return field;
    }

    @Override
    public final List<Field> getFields(Class clazz, FieldDefinition fieldDef) {
        int i = flowOffset + 73;
        flowIndex = i % 128;
        List<Field> fields;
        if (i % 2 != 0) {
            // List form of the definition lookup: TraceUtils.getFieldsByDefinition returns every
            // matching field rather than one.
            fields = TraceUtils.getFieldsByDefinition(clazz, fieldDef);
            ((Agent) null).superHashCode();
        } else {
            fields = TraceUtils.getFieldsByDefinition(clazz, fieldDef);
        }
        int j = flowIndex + 35;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return fields;
    }

    @Override
    public final FieldDefinitionBuilder createFieldDefBuilder() {
        int i = flowIndex + 43;
        flowOffset = i % 128;
        FieldDefinitionBuilder builder;
        if (i % 2 == 0) {
            // Each call asks TraceUtils for a builder; whether it is new or shared is decided
            // there.
            builder = TraceUtils.createFieldDefBuilder();
            ((Agent) null).superHashCode();
        } else {
            builder = TraceUtils.createFieldDefBuilder();
        }
        return builder;
    }

    @Override
    public final Field[] combineFields(Field[] a, Field[] b) {
        int i = flowOffset + 37;
        flowIndex = i % 128;
        Field[] combined;
        if (i % 2 != 0) {
            // Joins the two arrays through TraceUtils.combineFields; argument order is passed on
            // unchanged.
            combined = TraceUtils.combineFields(a, b);
            ((Agent) null).superHashCode();
        } else {
            combined = TraceUtils.combineFields(a, b);
        }
        return combined;
    }

    @Override
    public final long currentTimeInMilis() {
        int i = flowIndex + 45;
        flowOffset = i % 128;
        long currentTimeMillis;
        if (i % 2 != 0) {
            // Both branches read the time through TraceUtils.getCurrentTimeMillis rather than
            // System.currentTimeMillis directly, so this value matches the clock the helpers use.
            currentTimeMillis = TraceUtils.getCurrentTimeMillis();
        } else {
            currentTimeMillis = TraceUtils.getCurrentTimeMillis();
            int length = ((Object[]) null).length;
        }
        return currentTimeMillis;
    }

    @Override
    public final JSONObject getLastTouch() {
        int i = flowIndex + 109;
        flowOffset = i % 128;
        JSONObject deviceInfo;
        if (i % 2 == 0) {
            // Despite the method name, the result is whatever getDeviceInfo on the singleton
            // returns.
            deviceInfo = DralatecTracebackImpl.getInstance().getDeviceInfo();
            int length = ((Object[]) null).length;
        } else {
            deviceInfo = DralatecTracebackImpl.getInstance().getDeviceInfo();
        }
        return deviceInfo;
    }

    @Override
    public final String getQueryParameter(String url, String parameter) {
        int i = flowOffset + 3;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Extracts the value of parameter from url through TraceUtils.getQueryParameter.
        String queryParameter = TraceUtils.getQueryParameter(url, parameter);
        int j = flowIndex + 111;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            ((Agent) null).superHashCode();
        }
        return queryParameter;
    }

    @Override
    public final List<String> getAllUrlsFromHtml(String html, String contained) {
        int i = flowOffset + 31;
        flowIndex = i % 128;
        List<String> urls;
        if (i % 2 != 0) {
            // Scans the HTML text with TraceUtils.getAllUrlsFromHtml; contained is passed through
            // as the match argument.
            urls = TraceUtils.getAllUrlsFromHtml(html, contained);
            ((Agent) null).superHashCode();
        } else {
            urls = TraceUtils.getAllUrlsFromHtml(html, contained);
        }
        int j = flowIndex + 7;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int unused = 60 / 0;
        }
        return urls;
    }

    @Override
    public final int versionCompare(String ver1, String ver2) {
        int i = flowIndex + 73;
        flowOffset = i % 128;
        int result;
        if (i % 2 == 0) {
            // The comparison result is TraceUtils.versionCompare's, returned without any mapping.
            result = TraceUtils.versionCompare(ver1, ver2);
            int unused = 86 / 0;
        } else {
            result = TraceUtils.versionCompare(ver1, ver2);
        }
        return result;
    }

    @Override
    public final <T> ObjectField<T> createObjectField(Field targetField, Object target) {
        int i = flowOffset + 75;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // The singleton builds the ObjectField from a known Field and its owner; the raw result is
        // returned as ObjectField<T> without a type check.
        ObjectField objectField = DralatecTracebackImpl.getInstance().createObjectFieldFromField(targetField, target);
        int j = flowOffset + 53;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int unused = 64 / 0;
        }
        return objectField;
    }

    @Override
    public final <T> ObjectField<T> getObjectField(Object container, ObjectFieldChecker checker, FieldGetter getter, List<String> outsidePackages, int maxDepth) {
        int i = flowIndex + 19;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // The five-argument form sets followWeakReferences to true and otherwise forwards every
        // argument.
        ObjectField objectField = getObjectField(container, checker, getter, outsidePackages, maxDepth, true);
        int j = flowOffset + 65;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            ((Agent) null).superHashCode();
        }
        return objectField;
    }

    @Override
    public final <T> ObjectField<T> getObjectField(Object container, ObjectFieldChecker checker, FieldGetter getter, List<String> outsidePackages, int maxDepth, boolean followWeakReferences) {
        int i = flowOffset + 5;
        flowIndex = i % 128;
        ObjectField objectField;
        if (i % 2 == 0) {
            // The search for a field inside container is done by createObjectField on the
            // singleton, bounded by maxDepth and steered by the checker, getter and package list.
            objectField = DralatecTracebackImpl.getInstance().createObjectField(container, checker, getter, outsidePackages, maxDepth, followWeakReferences);
        } else {
            objectField = DralatecTracebackImpl.getInstance().createObjectField(container, checker, getter, outsidePackages, maxDepth, followWeakReferences);
            ((Agent) null).superHashCode();
        }
        int j = flowIndex + 31;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return objectField;
    }

    @Override
    public final boolean isViewVisible(View v) {
        int i = flowOffset + 27;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Visibility is judged by TraceUtils.isViewVisible; this method adds no checks of its own.
        boolean visible = TraceUtils.isViewVisible(v);
        int j = flowIndex + 25;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return visible;
    }

    @Override
    public final View.OnClickListener getOnClickListener(View target) {
        int i = flowOffset + 123;
        flowIndex = i % 128;
        View.OnClickListener clickListener;
        if (i % 2 != 0) {
            // Reads the click listener currently set on the view through
            // TraceUtils.getClickListener.
            clickListener = TraceUtils.getClickListener(target);
            int length = ((Object[]) null).length;
        } else {
            clickListener = TraceUtils.getClickListener(target);
        }
        return clickListener;
    }

    @Override
    public final View.OnTouchListener getOnTouchListener(View target) {
        int i = flowIndex + 65;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // Touch counterpart of getOnClickListener, through TraceUtils.getTouchListener.
        View.OnTouchListener touchListener = TraceUtils.getTouchListener(target);
        int j = flowOffset + 63;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return touchListener;
    }

    @Override
    public final void replaceOnClickListener(View v, View.OnClickListener listener) {
        int i = flowOffset + 57;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Installing the new click listener is left to TraceUtils.setSafeClickListener, which
        // receives the view and listener unchanged.
        TraceUtils.setSafeClickListener(v, listener);
        int j = flowOffset + 111;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void replaceOnTouchListener(View v, View.OnTouchListener listener) {
        int i = flowOffset + 9;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // Touch counterpart, through TraceUtils.setSafeTouchListener.
        TraceUtils.setSafeTouchListener(v, listener);
        int j = flowIndex + 119;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener completionListener) {
        int i = flowIndex + 43;
        flowOffset = i % 128;
        if (i % 2 == 0) {
            // View-based overload: completion listener handling goes through
            // TraceUtils.setViewCompletionListener.
            TraceUtils.setViewCompletionListener(view, completionListener);
            int unused = 81 / 0;
        } else {
            TraceUtils.setViewCompletionListener(view, completionListener);
        }
    }

    @Override
    public final void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener completionListener) {
        int i = flowOffset + 103;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        // MediaPlayer-based overload, through TraceUtils.setPlayerCompletionListener.
        TraceUtils.setPlayerCompletionListener(player, completionListener);
        int j = flowOffset + 97;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
    }

    @Override
    public final void replaceOnMediaPreparedListener(View video, MediaPlayer.OnPreparedListener originalListener) {
        int i = flowIndex + 113;
        flowOffset = i % 128;
        if (i % 2 == 0) {
            // The view and the given prepared listener go to TraceUtils.wrapPreparedListener on
            // both branches.
            TraceUtils.wrapPreparedListener(video, originalListener);
            int unused = 4 / 0;
        } else {
            TraceUtils.wrapPreparedListener(video, originalListener);
        }
    }

    @Override
    public final boolean isObfuscated() {
        int i = flowOffset + 51;
        flowIndex = i % 128;
        if (i % 2 != 0) {}
        boolean obfuscated = ObfuscationCheck.isObfuscated();
        int j = flowIndex + 7;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int unused = 25 / 0;
        }
        return obfuscated;
    }

    @Override
    public final void sendErrorForIntegration(String tag, String message, String detail, Throwable exception) {
        int i = flowIndex + 89;
        flowOffset = i % 128;
        if (i % 2 == 0) {
            // Forwards to the five-argument overload with null extras, so both overloads end in
            // the same ErrorReporter call.
            sendErrorForIntegration(tag, message, detail, exception, null);
            ((Agent) null).superHashCode();
        } else {
            sendErrorForIntegration(tag, message, detail, exception, null);
        }
        int j = flowOffset + 35;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
    }

    @Override
    public final void sendErrorForIntegration(String tag, String message, String detail, Throwable exception, JSONObject extras) {
        int i = flowOffset + 5;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            // ErrorReporter.logErrorWithJson receives tag, message, detail, exception and extras
            // in that order.
            ErrorReporter.logErrorWithJson(tag, message, detail, exception, extras);
            ((Agent) null).superHashCode();
        } else {
            ErrorReporter.logErrorWithJson(tag, message, detail, exception, extras);
        }
        int j = flowIndex + 41;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final String getUtilsJs(String placementName, String connectorName, OnValueReceivedListener listener) {
        int i = flowOffset + 45;
        flowIndex = i % 128;
        String utilsJs;
        if (i % 2 != 0) {
            // The script text for the placement and connector is produced by the singleton; the
            // listener goes with it.
            utilsJs = DralatecTracebackImpl.getInstance().getUtilsJs(placementName, connectorName, listener);
            ((Agent) null).superHashCode();
        } else {
            utilsJs = DralatecTracebackImpl.getInstance().getUtilsJs(placementName, connectorName, listener);
        }
        return utilsJs;
    }

    @Override
    public final String getWebViewJs(String placementName, String connectorName, OnValueReceivedListener listener) {
        int i = flowIndex + 115;
        flowOffset = i % 128;
        String webViewJs;
        if (i % 2 == 0) {
            // WebView variant of getUtilsJs, with the same arguments passed to the singleton's
            // getWebViewJs.
            webViewJs = DralatecTracebackImpl.getInstance().getWebViewJs(placementName, connectorName, listener);
            ((Agent) null).superHashCode();
        } else {
            webViewJs = DralatecTracebackImpl.getInstance().getWebViewJs(placementName, connectorName, listener);
        }
        int j = flowOffset + 37;
        flowIndex = j % 128;
        if (j % 2 != 0) {}
        return webViewJs;
    }

    @Override
    public final JsContext createJsContext(String jsCode) {
        int i = flowIndex + 121;
        flowOffset = i % 128;
        JsContext jsContext;
        if (i % 2 == 0) {
            // The JavaScript source goes to the singleton, which creates and returns the
            // JsContext.
            jsContext = DralatecTracebackImpl.getInstance().createJsContext(jsCode);
            ((Agent) null).superHashCode();
        } else {
            jsContext = DralatecTracebackImpl.getInstance().createJsContext(jsCode);
        }
        int j = flowIndex + 5;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return jsContext;
    }

    @Override
    public final void removeImpExtraEnrtiesFromJson(JSONObject json) {
        int i = flowIndex + 107;
        flowOffset = i % 128;
        if (i % 2 == 0) {
            // TraceUtils.removeImpExtra edits the given JSON object in place; nothing is returned.
            TraceUtils.removeImpExtra(json);
            ((Agent) null).superHashCode();
        } else {
            TraceUtils.removeImpExtra(json);
        }
        int j = flowOffset + 63;
        flowIndex = j % 128;
        if (j % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public final <E extends View> E getView(View root, Class<E> clazz, boolean shownOnly) {
        int i = flowIndex + 55;
        flowOffset = i % 128;
        View view;
        if (i % 2 != 0) {
            DralatecTracebackImpl.getInstance();
            // The getInstance result is unused; TracebackCore.findView searches from root, and the
            // result is cast to E without a runtime check.
            view = TracebackCore.findView(root, clazz, shownOnly);
        } else {
            DralatecTracebackImpl.getInstance();
            view = TracebackCore.findView(root, clazz, shownOnly);
            ((Agent) null).superHashCode();
        }
        return (E) view;
    }

    @Override
    public final JSONObject getImpExtra(JSONObject json) {
        int i = flowIndex + 23;
        flowOffset = i % 128;
        JSONObject impExtra;
        if (i % 2 == 0) {
            // Returns TraceUtils.getImpExtra's result for the given JSON object.
            impExtra = TraceUtils.getImpExtra(json);
            ((Agent) null).superHashCode();
        } else {
            impExtra = TraceUtils.getImpExtra(json);
        }
        return impExtra;
    }

    @Override
    public final boolean hasImpExtra(JSONObject json) {
        int i = flowIndex + 93;
        flowOffset = i % 128;
        boolean present;
        if (i % 2 == 0) {
            // Presence test through TraceUtils.hasImpExtra, pairing with getImpExtra and
            // removeImpExtraEnrtiesFromJson.
            present = TraceUtils.hasImpExtra(json);
            int length = ((Object[]) null).length;
        } else {
            present = TraceUtils.hasImpExtra(json);
        }
        int j = flowIndex + 63;
        flowOffset = j % 128;
        if (j % 2 == 0) {}
        return present;
    }

    @Override
    public final Handler getConnectorHandler() {
        int i = flowIndex + 55;
        flowOffset = i % 128;
        Handler handler;
        if (i % 2 != 0) {
            // Both branches read the same field set in the constructor, so callers share one
            // background handler.
            handler = this.connectorHandler;
        } else {
            handler = this.connectorHandler;
            int unused = 85 / 0;
        }
        return handler;
    }

    @Override
    public final Handler getMainHandler() {
        int i = flowIndex + 3;
        flowOffset = i % 128;
        if (i % 2 == 0) {}
        // The main-looper handler created in the constructor is returned; posting through it moves
        // work onto the UI thread.
        Handler handler = this.mainHandler;
        int j = flowIndex + 47;
        flowOffset = j % 128;
        if (j % 2 == 0) {
            int unused = 1 / 0;
        }
        return handler;
    }

    // Decodes a string from a slice of the character table: delta-decoding driven by the bit string,
    // then rotation, optional reversal and a constant shift.
    private static String decodeString(int[] params, String bits, boolean reverse) throws UnsupportedEncodingException {
        // A null bits string skips the delta step. ISO-8859-1 maps each character to one byte, so
        // byte index matches character index, and bits needs at least length characters.
        byte[] bytes = bits == null ? null : bits.getBytes("ISO-8859-1");
        // params needs at least four entries: offset, length, shift and rotation, in that order.
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = encodedChars;
        char[] chars = new char[length];
        // The slice is copied so that encodedChars itself is never changed by decoding.
        System.arraycopy(table, offset, chars, 0, length);
        if (bytes != null) {
            char[] decoded = new char[length];
            char previous = 0;
            for (int index = 0; index < length; index++) {
                // A bit byte of 1 adds one after doubling, and any other value adds nothing.
                // Example: chars 5 and 7 with bits 1 and 0 give 10 + 1 - 0 = 11, then 14 - 11 = 3.
                if (bytes[index] == 1) {
                    decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                } else {
                    decoded[index] = (char) ((chars[index] << 1) - previous);
                }
                // Each output depends on the previous decoded character, so one wrong input
                // character shifts every later one.
                previous = decoded[index];
                // Decoding advances the shared counters too, so the branches later taken in
                // interface methods depend on how much has been decoded.
                int step = flowIndex + 93;
                flowOffset = step % 128;
                if (step % 2 == 0) {}
            }
            chars = decoded;
        }
        // Rotates left by rotation places, which must not exceed length. Example: "abcde" with
        // rotation 2 becomes "cdeab".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // The first rotation characters move to the end, and the next line shifts the rest to
            // the front; both read from copy, so the overlapping writes into chars do no harm.
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
            int step = flowIndex + 27;
            flowOffset = step % 128;
            if (step % 2 == 0) {}
        }
        // Reversal runs after rotation, and the order matters: "abc" rotated by 1 is "bca" and
        // reversed gives "acb", while reversing first gives "cba" and rotating gives "bac".
        if (reverse) {
            int step = flowOffset + 121;
            flowIndex = step % 128;
            if (step % 2 != 0) {}
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = chars[length - index - 1];
            }
            chars = reversed;
        }
        if (shift > 0) {
            for (int index = 0; index < length; index++) {
                // Subtracts params[2], the same value as shift; char arithmetic wraps modulo
                // 65536, so small values wrap to the top of the range.
                chars[index] = (char) (chars[index] - params[2]);
            }
        }
        // A new String is built from the final array; the constructor interns the result.
        return new String(chars);
    }

    /**
     * Agent does not override hashCode, so this returns Object's identity-based hash for the
     * instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
