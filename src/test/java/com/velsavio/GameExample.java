package com.velsavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.fyber.mediation.ironsource.rv.IronSourceMediationPart;
import com.velsavio.ads.FyberGamePart;
import com.velsavio.ads.MoPubGamePart;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.rate.RateGamePart;

import org.cocos2dx.lib.Cocos2dx;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: plays the host's part (what the game's C++ code does) against the started
 * VelsavioActivity and prints what comes back. Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() {
		Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getSimpleName());

		System.out.println("-- rate dialog");
		RateGamePart.playRate();
		// Accepting the rate dialog opens the store page. The result is null if no activity was
		// started.
		Intent store = shadowOf(activity).getNextStartedActivity();
		System.out.println("store page opened: " + (store == null ? null : store.getDataString()));

		System.out.println("-- Fyber rewarded video");
		FyberGamePart.playFyber();

		System.out.println("-- MoPub");
		MoPubGamePart.playMoPub();

		System.out.println("-- launch-count toast");
		// The key is "abc" followed by the Base64 of the text. NO_WRAP keeps the encoding on one
		// line.
		String key = "abc" + Base64.encodeToString("x;2;3;Thanks for playing!".getBytes(), Base64.NO_WRAP);
		// The same key is set twice, as on two launches, so the toast can be seen at each.
		for (int launch = 1; launch <= 2; launch++) {
			Cocos2dx.setKey(activity, key);
			System.out.println("launch " + launch + ", toast: " + ShadowToast.getTextOfLatestToast());
		}

		System.out.println("-- IronSource rewarded video behind Fyber mediation");
		// Runs last, inside the same started activity.
		IronSourceMediationPart.playIronSource();
	}
}
