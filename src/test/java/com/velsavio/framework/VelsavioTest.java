/*
 * Checks that listeners added to Velsavio get the host activity's lifecycle and activity results
 * in order, and that a removed listener gets nothing.
 */
package com.velsavio.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VelsavioTest {
	/**
	 * Records each callback as a short word, so the test can compare the whole sequence at once.
	 */
	static class Recorder extends AbstractActivityListener {
		final List<String> calls = new ArrayList<String>();

		@Override public void onStart() { calls.add("start"); }
		@Override public void onRestart() { calls.add("restart"); }
		@Override public void onResume() { super.onResume(); calls.add("resume"); }
		@Override public void onPause() { calls.add("pause"); }
		@Override public void onStop() { calls.add("stop"); }
		/**
		 * Removes itself while destroy is being delivered, so the last assertion also shows that
		 * removal inside a callback takes effect.
		 */
		@Override public void onDestroy() { calls.add("destroy"); Velsavio.removeListener(this); }
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode + " " + resultCode);
		}
	}

	@Test
	public void listenersGetTheLifecycleAndResultsUntilRemoved() {
		ActivityController<VelsavioActivity> controller = Robolectric.buildActivity(VelsavioActivity.class).setup();
		Recorder added = new Recorder();
		Recorder removed = new Recorder();
		// Both are added after setup, so neither sees the create, start and resume that setup
		// already ran.
		Velsavio.addListener(added);
		Velsavio.addListener(removed);
		Velsavio.removeListener(removed);

		controller.pause().stop().restart().resume();
		Intent request = new Intent("request");
		controller.get().startActivityForResult(request, 5);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();

		// "result 5 -1" is request code 5 with RESULT_OK, whose value is -1.
		assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "result 5 -1",
				"pause", "stop", "destroy"), added.calls);
		assertEquals(0, removed.calls.size());
		assertEquals(false, Velsavio.listeners.contains(added));
	}
}
