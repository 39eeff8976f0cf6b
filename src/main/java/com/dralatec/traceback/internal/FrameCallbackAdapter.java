/*
 * Adapts a FrameLoop to Choreographer's frame callback, so each frame runs the loop;
 * frameTimeNanos is ignored.
 */
package com.dralatec.traceback.internal;

import android.view.Choreographer;

final class FrameCallbackAdapter implements Choreographer.FrameCallback
{
	private FrameLoop frameLoop;

	FrameCallbackAdapter(FrameLoop frameLoop)
	{
		this.frameLoop = frameLoop;
	}

	@Override public void doFrame(long frameTimeNanos)
	{
		frameLoop.run();
	}
}
