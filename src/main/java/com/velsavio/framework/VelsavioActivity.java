/*
 * Hands itself to Velsavio on creation, then passes each lifecycle callback and activity result to
 * every listener in Velsavio's copy-on-write list. Each loop walks a snapshot, so a listener that
 * removes itself mid-loop neither throws nor stops the others from being called.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: hands itself to Velsavio, loads the game's native library and forwards its lifecycle
 * and activity results to Velsavio's listeners. A listener may remove itself while it is called.
 */
public class VelsavioActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the library loads, so Velsavio.getActivity already returns this activity to
		// anything that runs after this point.
		Velsavio.setActivity(this);
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Listeners pause before the framework's own onPause; in start and resume they run after
		// super instead.
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (AbstractActivityListener listener : Velsavio.listeners) {
			listener.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (AbstractActivityListener listener : Velsavio.listeners) {
			// A listener whose onResume never ran its base body is skipped; the flag is never
			// cleared, so a paused listener still gets results.
			if (listener.resumed) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
