package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.AdAction;
import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;
import com.dralatec.traceback.UserAdActionsCallback;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's core, one per DralatecTracebackImpl. initialize keeps the application context and has
 * StartupTask set the parts going: the activity tracking and frames, the agent the connectors use,
 * the event pipeline, the attribution fetchers and the connectors present in the app. Events are held
 * back until the start is through (HeldEventRelease), then a worker (EventWorker)
 * stores each one and sends the stored ones while the network is up and consent is not refused. The
 * server's answers carry the remote values (scripts, config) that getWebViewJs and getUtilsJs give.
 */
public final class TracebackCore implements EventDispatcher, ValueLoader, BackgroundListener {

    /** The connectors the core starts when their class is in the app. */
    static final String[] CONNECTORS = {
            "com.dralatec.traceback.integrations.mopub.TracebackMoPub",
            "com.dralatec.traceback.integrations.fyber.TracebackFyber",
            "com.dralatec.traceback.integrations.facebookan.TracebackFacebookAN",
            "com.dralatec.traceback.integrations.inmobi.TracebackInMobi",
            "com.dralatec.traceback.integrations.tapjoy.TracebackTapjoy"};
    /**
     * Strings in an event are cut to this length before the event is stored.
     */
    private static final int MAX_STRING_LENGTH = 1024;
    /**
     * Each sendStored call loads at most this many stored events; the rest wait for the next
     * trigger.
     */
    private static final int SEND_BATCH = 50;

    Context appContext;
    String gameId;
    String userId;
    boolean useStaging;
    boolean active;
    boolean started;

    // What the game told about the user
    Boolean consent;
    final Set<String> tags = new LinkedHashSet<String>();
    String group;
    String platform;
    String countryCode;
    AdListener adListener;
    final List<AdAction> userAdActions = new CopyOnWriteArrayList<AdAction>();

    // The parts StartupTask sets going
    ActivityTracker tracker;
    FrameNotifier frameNotifier;
    Agent agent;
    KeevaStore store;
    EventQueue eventQueue;
    InstalledAppTracker installedApps;
    AdEventTracker adEventTracker;
    ConnectivityReceiver connectivity;
    ConfigReader config;
    final List<IDralatecConnector> connectors = new CopyOnWriteArrayList<IDralatecConnector>();
    final List<LocalEvent> localEvents = new ArrayList<LocalEvent>();
    JsBridge jsBridge;
    final ObjectFieldSearcher fieldSearcher = new ObjectFieldSearcher();

    // The event pipeline
    final BlockingQueue<Event> pending = new LinkedBlockingQueue<Event>();
    final List<Event> heldEvents = new CopyOnWriteArrayList<Event>();
    /**
     * Starts as true, so events posted before and during the start go to heldEvents.
     */
    boolean holding = true;
    Thread worker;
    /**
     * Volatile because receivers set it while sender threads read it. It starts as true, so the
     * first sends are not blocked before any broadcast.
     */
    volatile boolean connected = true;
    /**
     * Incremented under the core's lock in postEvent, so each event gets a distinct number, the
     * first being 1.
     */
    long sequence;
    /**
     * Only one sender runs at a time, so two threads never post the same stored event at once.
     */
    final Object sendLock = new Object();
    final Map<String, String> lastAttribution = new HashMap<String, String>();

    // Remote values by name, and the listeners waiting for newer ones
    final Map<String, String> values = new HashMap<String, String>();
    final Map<String, List<OnValueReceivedListener>> valueListeners = new HashMap<String, List<OnValueReceivedListener>>();

    // The listener configs the connectors hand the agent
    final ListenerConfigs activityListeners = new ListenerConfigs();
    final ListenerConfigs dialogListeners = new ListenerConfigs();
    final ListenerConfigs viewListeners = new ListenerConfigs();

    public TracebackCore() {
    }

    // region Start and stop

    public void initialize(Application application, String gameId, String userId, boolean useStaging) {
        start(application, null, gameId, userId, useStaging);
    }

    public void initialize(Activity activity, String gameId, String userId, boolean useStaging) {
        start(activity.getApplication(), activity, gameId, userId, useStaging);
    }

    /** The user id becomes the device's id once it is known. */
    public void initializeWithAutoUserId(Application application, String gameId, boolean useStaging) {
        start(application, null, gameId, null, useStaging);
        getGAIDWithFallbackAsync(application, new AutoUserId(this));
    }

    public void initializeWithAutoUserId(Activity activity, String gameId, boolean useStaging) {
        start(activity.getApplication(), activity, gameId, null, useStaging);
        getGAIDWithFallbackAsync(activity, new AutoUserId(this));
    }

    private void start(Application application, Activity activity, String gameId, String userId, boolean useStaging) {
        synchronized (this) {
            // A second initialize returns here without effect, even with another game id. Only
            // shutdown clears active.
            if (active) {
                return;
            }
            active = true;
        }
        this.appContext = application.getApplicationContext();
        this.gameId = gameId;
        this.userId = userId;
        this.useStaging = useStaging;
        // Without a game id nothing is started and the events held back are dropped.
        if (!TextUtils.isEmpty(gameId)) {
            new StartupTask(this, application, activity).run();
        }
        // This runs whether or not StartupTask ran or went through.
        new HeldEventRelease(this).run();
    }

    public void shutdown() {
        synchronized (this) {
            if (!active) {
                return;
            }
            // A second shutdown returns above, so Teardown runs once per start.
            active = false;
        }
        new Teardown(this).run();
    }

    public synchronized boolean isActive() {
        return active;
    }

    // endregion

    // region What the game tells about the user

    /** While consent is refused, events are stored but not sent. */
    public void setUserConsent(boolean hasConsent) {
        // Null means the game has not said. sendStored stops only on FALSE, so unset consent lets
        // events go.
        consent = hasConsent;
        // Consent given before the start is through sends nothing now; sending starts with the
        // worker.
        if (hasConsent && started) {
            sendStoredAsync();
        }
    }

    public void getGAIDWithFallbackAsync(Context context, UidReadyCallback callback) {
        // Every call starts its own thread.
        new Thread(new UidLookup(this, context, callback)).start();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Posts the session event only. Before the start is through, it is held back like any
        // other event.
        new SessionReport(this, true, userId, false).run();
    }

    public synchronized void addTags(List<String> tags) {
        // The tags keep their first-added order and hold each tag once. They are read under the
        // same lock in sessionPayload.
        this.tags.addAll(tags);
    }

    public synchronized void removeTags(List<String> tags) {
        this.tags.removeAll(tags);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        // Before the start the listener is only kept, and StartupTask hands it to the ad event
        // tracker.
        if (adEventTracker != null) {
            adEventTracker.setAdListener(listener);
        }
    }

    /** The ad events seen so far, displays, clicks and closes, oldest first. */
    public void getUserAdActions(UserAdActionsCallback callback) {
        // The callback gets a copy, which later ad actions do not change.
        callback.onUserAdActions(new ArrayList<AdAction>(userAdActions));
    }

    public void overrideCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDebugLogging(boolean enabled) {
        LogUtils.logDebug = enabled;
    }

    public boolean isDebugEnabled() {
        return LogUtils.logDebug;
    }

    public void onInAppPurchaseCompleted(String productId, double price, String currency) {
        new Purchase(this, productId, price, currency).run();
    }

    public void onCrossPromotionAdDisplayed(Object raw, Advertising.AdType type, String placementId) {
        new CrossPromotion(this, CrossPromotion.DISPLAYED, raw, type, placementId).run();
    }

    public void onCrossPromotionAdClicked(Object raw, Advertising.AdType type, String placementId) {
        new CrossPromotion(this, CrossPromotion.CLICKED, raw, type, placementId).run();
    }

    public void onCrossPromotionAdClosed(Object raw, Advertising.AdType type, String placementId) {
        new CrossPromotion(this, CrossPromotion.CLOSED, raw, type, placementId).run();
    }

    /** The app's package info and its AppsFlyer id. */
    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        PackageInfoCollector.addPackageInfo(appContext, info);
        if (present("com.appsflyer.AppsFlyerLib")) {
            AttributionTracker.addAppsFlyerUid(appContext, info);
        }
        return info;
    }

    // endregion

    // region What the agent offers the connectors

    public String getWebViewJs(String placementName, String connectorName, OnValueReceivedListener listener) {
        // Both use the placement name as the value's name. loadValue ignores the connector name.
        return loadValue(placementName, connectorName, listener);
    }

    public String getUtilsJs(String placementName, String connectorName, OnValueReceivedListener listener) {
        return loadValue(placementName, connectorName, listener);
    }

    /** The value held for the name now (null before the server sent one); the listener gets newer ones. */
    @Override
    public String loadValue(String name, String scope, OnValueReceivedListener listener) {
        synchronized (values) {
            // A listener is added on every call, so one passed twice is called twice. Listeners
            // are never removed.
            if (listener != null) {
                List<OnValueReceivedListener> listeners = valueListeners.get(name);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<OnValueReceivedListener>();
                    valueListeners.put(name, listeners);
                }
                listeners.add(listener);
            }
            return values.get(name);
        }
    }

    /** Keeps each string the server's answer carries as the value of its name; other answers carry none. */
    void receiveValues(String answer) {
        JSONObject received;
        try {
            received = new JSONObject(answer);
        } catch (Exception e) {
            return;
        }
        // names() is null for an empty object.
        JSONArray names = received.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            Object value = received.opt(name);
            // Numbers, objects and arrays are skipped; only string values are kept.
            if (!(value instanceof String)) {
                continue;
            }
            List<OnValueReceivedListener> listeners;
            synchronized (values) {
                values.put(name, (String) value);
                listeners = valueListeners.get(name);
            }
            // Listeners run outside the lock, so one may call loadValue; the copy-on-write list
            // also takes additions made during the loop.
            for (int j = 0; listeners != null && j < listeners.size(); j++) {
                listeners.get(j).onValueReceived(name, (String) value);
            }
        }
    }

    public synchronized JsContext createJsContext(String jsCode) {
        // One bridge per core, made on first use and shared by every context.
        if (jsBridge == null) {
            jsBridge = new JsBridge(appContext);
        }
        return new JsBridgeContext(jsBridge, jsCode);
    }

    public <T> ObjectField<T> createObjectFieldFromField(Field field, Object holder) {
        return fieldSearcher.wrap(field, holder);
    }

    public <T> ObjectField<T> createObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter,
            List<String> outsidePackages, int maxDepth, boolean followWeakReferences) {
        return fieldSearcher.find(object, checker, getter, outsidePackages, maxDepth, followWeakReferences);
    }

    /** Sets up an activity listener config. */
    public void setupActivityListener(JSONObject config) {
        activityListeners.add(config, null);
    }

    public void setupActivityListener(JSONObject config, EventExpander expander) {
        activityListeners.add(config, expander);
    }

    /** Removes an activity listener config. */
    public void removeActivityListener(JSONObject config) {
        activityListeners.remove(config);
    }

    /** Sets up a dialog listener config. */
    public void setupDialogListener(JSONObject config) {
        dialogListeners.add(config, null);
    }

    /** Removes a dialog listener config. */
    public void removeDialogListener(JSONObject config) {
        dialogListeners.remove(config);
    }

    /** Sets up a view listener config. */
    public void setupViewListeners(JSONObject config) {
        viewListeners.add(config, null);
    }

    public void setupViewListeners(JSONObject config, ViewFilter filter) {
        viewListeners.add(config, filter);
    }

    /** Removes a view listener config. */
    public void removeViewListeners(JSONObject config) {
        viewListeners.remove(config);
    }

    public void addFrameListener(FrameListener listener) {
        if (frameNotifier != null) {
            frameNotifier.addListener(listener);
        }
    }

    public void removeFrameListener(FrameListener listener) {
        if (frameNotifier != null) {
            frameNotifier.removeListener(listener);
        }
    }

    /** The index-th WebView in the activity whose class name starts with the prefix (null: any). */
    public static WebView findAdWebView(Activity activity, int index, String classPrefix) {
        List<View> found = new ArrayList<View>();
        collectViews(activity.getWindow().getDecorView(), WebView.class, classPrefix, false, found);
        // The index counts in depth-first order, a parent before its children.
        return index < found.size() ? (WebView) found.get(index) : null;
    }

    /** The first view of the class in the tree under root, root included; shown ones only if asked. */
    public static View findView(View root, Class<? extends View> type, boolean shownOnly) {
        List<View> found = new ArrayList<View>();
        collectViews(root, type, null, shownOnly, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectViews(View view, Class<? extends View> type, String classPrefix, boolean shownOnly,
            List<View> found) {
        if (type.isInstance(view) && (classPrefix == null || view.getClass().getName().startsWith(classPrefix))
                && (!shownOnly || view.isShown())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), type, classPrefix, shownOnly, found);
            }
        }
    }

    // endregion

    // region The event pipeline

    /** Attribution from AppsFlyer or Adjust, reported when it differs from what the source reported last. */
    public void sendEventIfChanged(String source, Map<String, String> attributes, String id) {
        JSONObject payload = new JSONObject(attributes);
        // The id is appended so that a change of id alone is also reported.
        String reported = payload.toString() + id;
        synchronized (lastAttribution) {
            if (reported.equals(lastAttribution.get(source))) {
                return;
            }
            // Recorded before posting, so the same attribution is not posted twice even if posting
            // fails.
            lastAttribution.put(source, reported);
        }
        try {
            // Source and id go in after the comparison, so the compared string does not depend on
            // them.
            payload.put(StringTable.attributionSourceKey, source).put(StringTable.attributionIdKey, id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        postEvent(StringTable.attributionEvent, payload);
    }

    /** An ad event from the ad event tracker: one of the user's ad actions, and an event. */
    @Override
    public void dispatchExpanded(String name, JSONObject data) {
        // The ad action keeps its own copy, apart from the event's payload.
        userAdActions.add(new AdActionImpl(JsonSanitizer.copyJson(data)));
        postEvent(name, data);
    }

    /** An error the SDK reported; one forced local is only logged. */
    @Override
    public void sendEventWithData(String tag, String message, String detail, String stackTrace, JSONObject data,
            boolean forceLocal) {
        if (!forceLocal) {
            // A forced-local error is not posted at all.
            postError(tag, message, detail, StringTable.stackKey, stackTrace, data);
        }
    }

    @Override
    public void sendEvent(String tag, String message, String detail, String extra) {
        postError(tag, message, detail, StringTable.extraKey, extra, null);
    }

    private void postError(String tag, String message, String detail, String key, String value, JSONObject data) {
        JSONObject payload = JsonSanitizer.copyJson(data);
        try {
            payload.put(StringTable.tagKey, tag).put(StringTable.messageKey, message)
                    .put(StringTable.detailKey, detail).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        postEvent(StringTable.errorEvent, payload);
    }

    /** Makes the named event; it is held back until the start is through. */
    void postEvent(String name, JSONObject payload) {
        Event event;
        try {
            synchronized (this) {
                // Numbers are given out under the lock, so they are distinct even when threads
                // post at once.
                event = Event.create(name, payload, ++sequence);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            // Events held here are dispatched later by HeldEventRelease; once holding is false
            // they go straight to the worker.
            if (holding) {
                heldEvents.add(event);
                return;
            }
        }
        dispatch(event);
    }

    /** Hands the event to the worker. */
    @Override
    public void dispatch(Event event) {
        // The queue is unbounded, so offer never refuses.
        pending.offer(event);
    }

    /** Sends the stored events, oldest first, while the server takes them; each answer's values are kept. */
    void sendStored() {
        synchronized (sendLock) {
            // The queue is null before the start or after a failed one, and then nothing is sent.
            if (!connected || Boolean.FALSE.equals(consent) || eventQueue == null) {
                return;
            }
            Queue<Event> stored = eventQueue.loadEvents(SEND_BATCH);
            while (stored != null && !stored.isEmpty()) {
                Event event = stored.poll();
                HttpResponse answer = HttpUtils.post(event.getJson(),
                        useStaging ? StringTable.stagingServerUrl : StringTable.serverUrl);
                // No answer counts as code 0, which is a failure.
                int code = answer != null ? answer.getStatus().getCode() : 0;
                // The first failure ends the batch. The failed event and the ones after it stay
                // stored, in order.
                if (code < 200 || code >= 300) {
                    // kept for the next try
                    return;
                }
                // An event is removed only after a 2xx answer, so one interrupted mid-send is sent
                // again later.
                eventQueue.removeEvent(event);
                receiveValues(HttpUtils.getBody(answer));
            }
        }
    }

    void sendStoredAsync() {
        new Thread(new Sender(this)).start();
    }

    /** What is stored is sent when the app goes to the background. */
    @Override
    public void onBackground() {
        if (started) {
            sendStoredAsync();
        }
    }

    /** The session payload: the given user id and what the game told about the user, with the device info. */
    JSONObject sessionPayload(String userId) {
        JSONObject payload = getDeviceInfo();
        try {
            synchronized (this) {
                // org.json drops a key whose value is null, so a group, platform or country code
                // never set is left out.
                payload.put(StringTable.userIdKey, userId).put(StringTable.tagsKey, new JSONArray(tags))
                        .put(StringTable.groupKey, group).put(StringTable.platformKey, platform)
                        .put(StringTable.countryCodeKey, countryCode);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return payload;
    }

    static boolean present(String className) {
        try {
            // Throwable is caught because a class that is present but cannot link or initialize
            // throws an Error, not an exception.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // endregion

    // region What the core's jobs and the network listeners reach

    /** Whether the start went through, so the held-back events may go on. */
    static boolean hasStarted(TracebackCore core) {
        return core.started;
    }

    static Iterable<Event> heldEvents(TracebackCore core) {
        return core.heldEvents;
    }

    static EventDispatcher dispatcher(TracebackCore core) {
        return core;
    }

    /** Held-back events are done with; later events go straight on. */
    static void stopHolding(TracebackCore core) {
        core.heldEvents.clear();
        core.holding = false;
    }

    /** Starts the worker, and sends what earlier runs stored. */
    static void startWorker(TracebackCore core) {
        synchronized (core) {
            // Guarded by the core's lock, which Teardown also takes before interrupting the
            // worker.
            core.worker = new Thread(new EventWorker(core));
            core.worker.start();
        }
        // Events stored by earlier runs go out as soon as the worker is up.
        core.sendStoredAsync();
    }

    static JSONObject sessionPayloadFor(TracebackCore core, String userId) {
        return core.sessionPayload(userId);
    }

    static BlockingQueue<Event> pendingEvents(TracebackCore core) {
        return core.pending;
    }

    /** The worker stores the event and sends what is stored. */
    static void storeAndSend(TracebackCore core, Event event) {
        // Truncated before storing, so what is stored and sent stays within MAX_STRING_LENGTH.
        event.truncateStrings(MAX_STRING_LENGTH);
        core.eventQueue.addEvent(event);
        // Runs on the worker, which waits while the batch is sent.
        core.sendStored();
    }

    static void forgetWorker(TracebackCore core) {
        core.worker = null;
    }

    /** The network is back. */
    static void onNetworkConnected(TracebackCore core) {
        core.connected = true;
        core.sendStoredAsync();
    }

    /** The network is gone. */
    static void onNetworkDisconnected(TracebackCore core) {
        core.connected = false;
    }

    // endregion

    // region The core's own jobs

    /** Creates and initializes one connector, when its class is in the app. */
    static final class ConnectorStart extends SafeRunnable {
        private final TracebackCore core;
        private final String className;

        ConnectorStart(TracebackCore core, String className) {
            this.core = core;
            this.className = className;
        }

        @Override
        public void safeRun() throws Exception {
            Class<?> type;
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException e) {
                return;
            }
            // A connector that fails to load or start is reported by SafeRunnable, not skipped.
            IDralatecConnector connector = (IDralatecConnector) type
                    .getConstructor(Context.class, IAgent.class).newInstance(core.appContext, core.agent);
            // Added before initialize, so Teardown also shuts down a connector whose initialize
            // threw.
            core.connectors.add(connector);
            connector.initialize();
        }
    }

    static final class Sender extends SafeRunnable {
        private final TracebackCore core;

        Sender(TracebackCore core) {
            this.core = core;
        }

        @Override
        public void safeRun() throws Exception {
            core.sendStored();
        }
    }

    static final class Purchase extends SafeRunnable {
        private final TracebackCore core;
        private final String productId;
        private final double price;
        private final String currency;

        Purchase(TracebackCore core, String productId, double price, String currency) {
            this.core = core;
            this.productId = productId;
            this.price = price;
            this.currency = currency;
        }

        @Override
        public void safeRun() throws Exception {
            core.postEvent(StringTable.purchaseEvent, new JSONObject().put(StringTable.productIdKey, productId)
                    .put(StringTable.priceKey, price).put(StringTable.currencyKey, currency));
        }
    }

    /** A cross-promotion ad of the game's own, reported through the ad event tracker's events. */
    static final class CrossPromotion extends SafeRunnable {
        static final int DISPLAYED = 0;
        static final int CLICKED = 1;
        static final int CLOSED = 2;

        private final TracebackCore core;
        private final int what;
        private final Object raw;
        private final Advertising.AdType type;
        private final String placementId;

        CrossPromotion(TracebackCore core, int what, Object raw, Advertising.AdType type, String placementId) {
            this.core = core;
            this.what = what;
            this.raw = raw;
            this.type = type;
            this.placementId = placementId;
        }

        @Override
        public void safeRun() {
            AdEventPoster poster = new AdEventPoster(core.appContext);
            if (what == DISPLAYED) {
                poster.postAdEvents(raw, type, placementId);
            } else if (what == CLICKED) {
                poster.postAdEventWithSource(raw, type, placementId);
            } else {
                poster.postAdEventWithDetail(raw, type, placementId);
            }
        }
    }

    /** Stops what the start set going; a new initialize starts afresh. */
    static final class Teardown extends SafeRunnable {
        private final TracebackCore core;

        Teardown(TracebackCore core) {
            this.core = core;
        }

        @Override
        public void safeRun() {
            synchronized (core) {
                // Under the core's lock, so events posted after this are held again until a new
                // start.
                core.started = false;
                core.holding = true;
                if (core.worker != null) {
                    core.worker.interrupt();
                }
            }
            if (core.tracker != null) {
                core.tracker.unregister();
            }
            // FrameNotifier is released as a whole, not per core.
            FrameNotifier.release();
            for (IDralatecConnector connector : core.connectors) {
                connector.shutdown();
            }
            core.connectors.clear();
            for (LocalEvent event : core.localEvents) {
                LocalBroadcastManager.getInstance(core.appContext).unregisterReceiver(event);
            }
            core.localEvents.clear();
            if (core.connectivity != null) {
                core.appContext.unregisterReceiver(core.connectivity);
                // Cleared so a later teardown does not unregister the same receiver again, which
                // would throw.
                core.connectivity = null;
            }
        }
    }

    /** The user id of initializeWithAutoUserId. */
    static final class AutoUserId implements UidReadyCallback {
        private final TracebackCore core;

        AutoUserId(TracebackCore core) {
            this.core = core;
        }

        @Override
        public void onUidReady(String uid) {
            // Sets the id and sends a session event, as setUserId from the game does.
            core.setUserId(uid);
        }
    }

    /** Listener configs by content, each with what was handed in with it (an expander or a filter). */
    static final class ListenerConfigs {
        final Map<String, JSONObject> configs = new LinkedHashMap<String, JSONObject>();
        final Map<String, Object> extras = new HashMap<String, Object>();

        synchronized void add(JSONObject config, Object extra) {
            // Keyed by content, so an equal config replaces the earlier one and its extra. remove
            // needs a config whose toString is the same.
            configs.put(config.toString(), config);
            extras.put(config.toString(), extra);
        }

        synchronized void remove(JSONObject config) {
            configs.remove(config.toString());
            extras.remove(config.toString());
        }
    }

    // endregion
}
