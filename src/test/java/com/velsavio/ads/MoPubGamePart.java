package com.velsavio.ads;

import com.velsavio.stub.NativeGame;

import org.robolectric.shadows.ShadowLooper;

/**
 * The example's MoPub part: calls the wrappers as the game's C++ code would, once VelsavioActivity
 * has started. After each step NativeGame prints what reached the game ("game <- ..."), and the
 * step takes it.
 */
public class MoPubGamePart {
	public static void playMoPub() {
		MoPubWrapper.setLoggingDebug(true);
		MoPubWrapper.init("game-banner-unit");
		step("MoPub init");

		MoPubInterstitialWrapper interstitial = new MoPubInterstitialWrapper(7, "game-interstitial-unit");
		interstitial.load();
		step("interstitial load");
		interstitial.show();
		step("interstitial show");

		MoPubRewardedVideosWrapper.init();
		MoPubRewardedVideosWrapper.load("game-rewarded-unit", "reward_label:coins,reward_amount:5", "player-1");
		step("rewarded video load");
		MoPubRewardedVideosWrapper.show("game-rewarded-unit", "level-3");
		step("rewarded video show");
	}

	/**
	 * Idling the main looper delivers what the wrappers posted; take then empties NativeGame's
	 * record, so the next step starts with nothing left over from this one.
	 */
	private static void step(String name) {
		System.out.println("MoPub: " + name);
		ShadowLooper.idleMainLooper();
		NativeGame.take();
	}
}
