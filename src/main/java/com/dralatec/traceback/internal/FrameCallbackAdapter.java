package com.dralatec.traceback.internal;

import android.view.Choreographer;

final class FrameCallbackAdapter implements Choreographer.FrameCallback
{
	private FrameLoop runnable;

	FrameCallbackAdapter(FrameLoop runnable)
	{
		this.runnable = runnable;
	}

	@Override public void doFrame(long frameTimeNanos)
	{
		runnable.run();
	}
}
