package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's host: it knows the running activity, runs queued work on the UI thread in order, and
 * hands the activity's lifecycle and results on to the listeners. Callable from any thread.
 */
public final class Velsavio {
	/**
	 * Null until VelsavioActivity.onCreate runs.
	 */
	private static volatile Activity activity;
	/**
	 * Copy-on-write, so dispatch loops survive a listener removing itself mid-call; adding a
	 * listener twice means two calls.
	 */
	static final List<AbstractActivityListener> listeners = new CopyOnWriteArrayList<AbstractActivityListener>();

	private Velsavio() {
	}

	public static Activity getActivity() {
		return activity;
	}

	static void setActivity(Activity hostActivity) {
		activity = hostActivity;
	}

	public static void queueEvent(ThreadingContext context, Runnable runnable) {
		// Always posted, never run inline, even on the UI thread; tasks run in post order.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void addListener(AbstractActivityListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(AbstractActivityListener listener) {
		listeners.remove(listener);
	}
}
