/*
 * Runs one frame pass. It calls every registered FrameListener, then reposts itself for the next
 * frame while the tracker reports the foreground. Otherwise it clears the notifier's scheduled
 * flag and cached callback, which stops the loop.
 */
package com.dralatec.traceback.internal;

import android.os.Build;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

final class FrameLoop extends SafeRunnable
{
	private FrameNotifier notifier;

	FrameLoop(FrameNotifier notifier)
	{
		this.notifier = notifier;
	}

	@Override public void safeRun()
	{
		synchronized (notifier.listeners)
		{
			for (FrameListener listener : notifier.listeners)
			{
				listener.onFrameChanged();
			}
		}

		synchronized (notifier)
		{
			if (this.notifier.tracker.isInForeground())
			{
				// Checked under the class lock that the static synchronized release() also takes;
				// returning here leaves scheduled true, so scheduleFrame starts no new loop.
				synchronized (FrameNotifier.class)
				{
					if (FrameNotifier.released) return;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					if (notifier.frameCallback == null)
						notifier.frameCallback = new FrameCallbackAdapter(this);

					Choreographer.getInstance().postFrameCallback(notifier.frameCallback);
				}

				else
				{
					// Choreographer frame callbacks need API 16; repost every 50 ms instead
					notifier.handler.postDelayed(this, 50);
				}
			}
			else
			{
				notifier.scheduled = false;
				notifier.frameCallback = null;
			}
		}
	}
}
