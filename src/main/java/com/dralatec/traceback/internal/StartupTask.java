package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.SafeRunnable;

/**
 * The core's start, step by step. A step that fails stops the start there (SafeRunnable reports it);
 * an unfinished start leaves no activity lifecycle callbacks behind.
 */
final class StartupTask extends SafeRunnable {
    final TracebackCore core;
    private final Application application;
    private final Activity activity;

    StartupTask(TracebackCore core, Application application, Activity activity) {
        this.core = core;
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void safeRun() throws Exception {
        Context context = core.appContext;
        // When a step throws, started stays false, and the finally removes the tracker's lifecycle
        // callbacks.
        try {
            // the activity tracking, and the frames drawn while the app is in front
            core.tracker = ActivityTracker.getInstance(application, activity);
            // The tracker comes first because FrameNotifier and Agent are built on it.
            core.tracker.addListener(core);
            core.frameNotifier = new FrameNotifier(context, core.tracker);
            // the agent the connectors use
            core.agent = new Agent(core.tracker);
            // the event pipeline: the store, the queue, the ad events, the network state, the config
            ErrorReporter.setListener(core);
            // The store must exist before the queue and the installed-app tracker, which both
            // write to it.
            core.store = new KeevaStore(context, StringTable.storeTag, core.gameId);
            core.eventQueue = new EventQueue(StringTable.eventQueueName, StringTable.eventKeyPrefix, core.store);
            core.installedApps = new InstalledAppTracker(context, core.store);
            core.installedApps.scanInstalledApps();
            core.adEventTracker = new AdEventTracker();
            core.adEventTracker.init(context, core.installedApps, core);
            core.adEventTracker.setAdListener(core.adListener);
            core.connectivity = new ConnectivityReceiver(context);
            // Teardown unregisters this receiver through core.connectivity.
            context.registerReceiver(core.connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // listen records each event in core.localEvents, so Teardown can unregister it.
            listen(context, BroadcastActions.NETWORK_CONNECTED, new NetworkConnectedListener(this));
            listen(context, BroadcastActions.NETWORK_DISCONNECTED, new NetworkDisconnectedListener(this));
            core.config = new ConfigReader();
            core.config.load(core);
            // attribution, from the attribution SDKs in the app
            if (TracebackCore.present("com.appsflyer.AppsFlyerLib")) {
                new AttributionTracker().configure(context, core);
            }
            if (TracebackCore.present("com.adjust.sdk.Adjust")) {
                new AdjustAttributionFetcher().configure(context, core);
            }
            // the connectors in the app, each on its own
            for (String connector : TracebackCore.CONNECTORS) {
                // Connectors start later on the connector handler. A failing connector does not
                // undo the start.
                core.agent.getConnectorHandler().post(new TracebackCore.ConnectorStart(core, connector));
            }
            // Set before the session report, so a failure in the report leaves the start counted
            // as done and the tracker kept.
            core.started = true;
            // the session starts with the user id
            new SessionReport(core, true, core.userId, true).run();
        } finally {
            if (!core.started && core.tracker != null) {
                core.tracker.unregister();
            }
        }
    }

    private void listen(Context context, String name, LocalEvent event) {
        TraceUtils.registerEventReceiver(context, name, event);
        core.localEvents.add(event);
    }
}
