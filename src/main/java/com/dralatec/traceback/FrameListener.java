package com.dralatec.traceback;

/**
 * Called on each drawn frame while it is set up.
 */
public interface FrameListener {
    /**
     * Called on every frame until removed with IAgent.removeFrameListener.
     */
    void onFrameChanged();
}
