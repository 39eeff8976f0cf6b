package com.velsavio.framework;

import android.content.Intent;

/**
 * Receives the host activity's lifecycle and results once added with Velsavio.addListener. Adding
 * replays no state, and activity results reach only a listener that was resumed at least once.
 */
public abstract class AbstractActivityListener {
	/**
	 * Never reset once true, even after a pause.
	 */
	volatile boolean resumed;

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
		// Overrides must call super, or this listener never receives activity results.
		resumed = true;
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
