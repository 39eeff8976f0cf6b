package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.stub.NativeGame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FyberWrapperTest {
	// The only test that starts Fyber: FyberWrapper stays initialized for the rest of the run.
	@Test
	public void rewardedVideoGoesFromInitToTheGameAndItsResultComesBack() {
		Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
		FyberWrapper.updateUserId("early"); // before init it does nothing
		ShadowLooper.idleMainLooper();
		FyberWrapper.init("app", "token", "player");
		// The second init must be ignored: only one onSDKInitialized reaches the game.
		FyberWrapper.init("app", "token", "player");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("NativeFyberListener.onSDKInitialized()"), NativeGame.take());
		Fyber.Settings settings = Fyber.Settings.of(activity);
		// The user-notification setting must be off after init.
		assertFalse(settings.isNotifyingUser());

		// Four cases, paired by index: OK with finished, OK with aborted, canceled, and OK with no
		// data. Only the first two get finished or aborted; the other two end in an error.
		int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
		String[] statuses = {"CLOSE_FINISHED", "CLOSE_ABORTED", "CLOSE_FINISHED", null};
		String[] reached = {"onAdDisplayFinished()", "onAdDisplayAborted()", "onAdDisplayError()", "onAdDisplayError()"};
		for (int i = 0; i < statuses.length; i++) {
			// Every present needs its own request first; each round reports onAdAvailable again.
			FyberWrapper.requestRewardedVideo("placement", null);
			ShadowLooper.idleMainLooper();
			FyberWrapper.presentRewardedVideo();
			ShadowLooper.idleMainLooper();
			IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(FyberWrapper.REQUEST_CODE, ad.requestCode);
			shadowOf(activity).receiveResult(ad.intent, resultCodes[i],
					statuses[i] == null ? null : new Intent().putExtra("ENGAGEMENT_STATUS", statuses[i]));
			assertEquals(Arrays.asList("NativeFyberListener.onAdAvailable()", "NativeFyberListener." + reached[i]),
					NativeGame.take());
		}

		FyberWrapper.updateUserId("player2");
		FyberWrapper.setUserConsentGDPR(true);
		FyberWrapper.enableLogging(true);
		FyberWrapper.showTestSuiteUI();
		ShadowLooper.idleMainLooper();
		assertEquals("player2", settings.getUserId());
		assertEquals(Boolean.TRUE, User.getGdprConsent());
		assertEquals(true, FyberLogger.isLoggingEnabled());
		assertEquals(IntegrationAnalyzer.TestSuiteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRequestThatGetsNoAdDropsTheLoadedOne() {
		// Each test has its own application, in which Fyber was not started.
		Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
		// Marks an ad as available by hand. Fyber was never started in this application.
		new FyberListenerProxy().onAdAvailable(new Intent());
		// The request fails because the SDK was not started, and that drops the ad marked
		// available above.
		FyberWrapper.requestRewardedVideo(null, null);
		ShadowLooper.idleMainLooper();
		FyberWrapper.presentRewardedVideo();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("NativeFyberListener.onAdAvailable()",
				"NativeFyberListener.onRequestError(SDK not started)"), NativeGame.take());
		// With the ad dropped, presenting starts no ad activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
