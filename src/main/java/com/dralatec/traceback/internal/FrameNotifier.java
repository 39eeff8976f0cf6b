/*
 * Drives per-frame callbacks for a set of FrameListeners on the main looper. addListener or a
 * frame-request event calls scheduleFrame, which posts one FrameLoop. That loop keeps rescheduling
 * itself while the tracker reports the foreground, then resets scheduled so a later request can
 * start it again.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Backend for calling FrameListeners
 */
public class FrameNotifier
{
	List<FrameListener> listeners;
	Handler handler;
	/**
	 * True from scheduleFrame until FrameLoop sees the app out of the foreground; read and written
	 * under this object's lock.
	 */
	boolean scheduled;
	static boolean released;
	ActivityTracker tracker;
	Choreographer.FrameCallback frameCallback;

	FrameNotifier(Context context, ActivityTracker tracker)
	{
		this.listeners = new ArrayList<FrameListener>();
		this.tracker = tracker;
		handler = new Handler(Looper.getMainLooper());
		TraceUtils.registerEventReceiver(context, EventNames.frameRequest, new LocalEvent()
		{
			@Override public void onEvent(JSONObject meta, Object... info)
			{
				scheduleFrame();
			}
		});
	}

	public static synchronized void release()
	{
		FrameNotifier.released = true;
	}

	/**
	 * Adds a listener to be called on each frame
	 *
	 * @param listener the listener to add
	 */
	public final void addListener(final FrameListener listener)
	{
		synchronized (listeners)
		{
			if (listeners.contains(listener)) return;
			listeners.add(listener);
		}

		scheduleFrame();
	}

	public final void removeListener(final FrameListener listener)
	{
		// Removal is deferred to the main looper, so a listener that removes itself inside
		// onFrameChanged does not change the list while FrameLoop is iterating over it.
		handler.post(new SafeRunnable()
		{
			@Override public void safeRun()
			{
				synchronized (listeners)
				{
					listeners.remove(listener);
				}
			}
		});
	}

	private void scheduleFrame()
	{
		synchronized (listeners)
		{
			if (listeners.isEmpty()) return;
		}

		synchronized (this)
		{
			if (scheduled) return;
			scheduled = true;
		}

		handler.post(new FrameLoop(this));
	}
}
