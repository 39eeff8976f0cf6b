package com.dralatec.traceback.internal;

import android.os.Build;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

final class FrameLoop extends SafeRunnable
{
	private FrameNotifier outer;

	FrameLoop(FrameNotifier outer)
	{
		this.outer = outer;
	}

	@Override public void safeRun()
	{
		synchronized (outer.listeners)
		{
			for (FrameListener listener : outer.listeners)
			{
				listener.onFrameChanged();
			}
		}

		synchronized (outer)
		{
			if (this.outer.owner.isInForeground())
			{
				synchronized (FrameNotifier.class)
				{
					if (FrameNotifier.released) return;
				}

				if (Build.VERSION.SDK_INT >= 16)
				{
					if (outer.frameCallback == null)
						outer.frameCallback = new FrameCallbackAdapter(this);

					Choreographer.getInstance().postFrameCallback(outer.frameCallback);
				}

				else
				{
					// Choreographer frame callbacks need API 16; repost every 50 ms instead
					outer.handler.postDelayed(this, 50);
				}
			}
			else
			{
				outer.scheduled = false;
				outer.frameCallback = null;
			}
		}
	}
}
