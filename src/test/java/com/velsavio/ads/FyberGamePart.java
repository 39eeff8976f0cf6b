package com.velsavio.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fyber.Fyber;
import com.velsavio.framework.Velsavio;
import com.velsavio.stub.NativeGame;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example's Fyber part: calls FyberWrapper as the game's C++ code would, inside a Robolectric
 * test that has started VelsavioActivity, and prints what reaches the game.
 */
public class FyberGamePart {
	public static void playFyber() {
		Activity activity = Velsavio.getActivity();
		System.out.println("game -> FyberWrapper.init, requestRewardedVideo");
		FyberWrapper.init("example-app", "example-token", "player-1");
		// The second argument is passed as null.
		FyberWrapper.requestRewardedVideo("example-placement", null);
		ShadowLooper.idleMainLooper();
		System.out.println("game -> FyberWrapper.presentRewardedVideo");
		FyberWrapper.presentRewardedVideo();
		ShadowLooper.idleMainLooper();
		// Presenting starts the ad's activity for a result; Robolectric records the start instead
		// of launching it.
		IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("the ad's Activity " + ad.intent.getComponent().getClassName() + " closes, finished");
		// Hands back a result as if the ad's activity had closed after finishing.
		shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK,
				new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		System.out.println("game -> FyberWrapper.updateUserId(player-2)");
		FyberWrapper.updateUserId("player-2");
		ShadowLooper.idleMainLooper();
		System.out.println("Fyber's user id: " + Fyber.Settings.of(activity).getUserId());
		// Empties the game's received calls so the next part starts with none.
		NativeGame.take();
	}
}
