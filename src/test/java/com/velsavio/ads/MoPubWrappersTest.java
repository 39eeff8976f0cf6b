/*
 * Drives the MoPub wrappers through Robolectric against a VelsavioActivity and checks two records:
 * the calls that reach the game, read through NativeGame.take after the main looper runs, and the
 * calls that reach the MoPub SDK, read through MoPub.takeCalls. Each test starts from reset static
 * state and a freshly set-up activity, so every expected list counts only what that test caused.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPub;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.stub.NativeGame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoPubWrappersTest {
	private ActivityController<VelsavioActivity> controller;

	/** Robolectric keeps static state from test to test: the wrappers, the SDK and the host start afresh. */
	@Before
	public void startAfresh() throws Exception {
		for (Class<?> type : new Class<?>[] {MoPubWrapper.class, MoPubRewardedVideosWrapper.class, MoPub.class,
				MoPubRewardedVideos.class, Velsavio.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				// Non-final statics go back to false or null; final statics can't be reassigned,
				// so a final collection or map is emptied in place and any other final value is
				// left as it is.
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				} else if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				}
			}
		}
		controller = Robolectric.buildActivity(VelsavioActivity.class).setup();
		// Drops what setup already sent to the game, so each test's expected lists start empty.
		NativeGame.take();
	}

	/**
	 * Runs the callbacks posted to the main looper before reading, since the wrappers' events
	 * reach the game only once the looper idles.
	 */
	private static List<String> game() {
		ShadowLooper.idleMainLooper();
		return NativeGame.take();
	}

	/**
	 * The npa extra of the first mediation settings: "1" when consent was not given, "0" when it
	 * was granted before init.
	 */
	private static String npa() {
		return ((GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings)
				MoPubWrapper.moPubSdkConfiguration().getMediationSettings().get(0)).getExtras().getString("npa");
	}

	@Test
	public void initStartsTheSdkOnceAndForwardsTheLifecycle() {
		assertTrue(MoPubWrapper.init("unit"));
		// A second init still returns true, yet initializeSdk appears only once in the SDK calls
		// below.
		assertTrue(MoPubWrapper.init("unit"));
		// Initialization completes through a callback on the main looper, so this stays false
		// until game() idles it.
		assertFalse(MoPubWrapper.isInitialized());
		assertEquals(Collections.singletonList("MoPubWrapper.onSDKInitialized()"), game());
		assertTrue(MoPubWrapper.isInitialized());
		assertEquals(Collections.singletonList("com.mopub.mobileads.GooglePlayServicesRewardedVideo"),
				MoPubWrapper.moPubSdkConfiguration().getNetworksToInit());
		assertEquals("1", npa());
		// The activity was set up before init, yet onCreate, onStart and onResume come after
		// initializeSdk and the consent call; later transitions are then forwarded as they happen.
		controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList("initializeSdk", "revokeConsent", "onCreate", "onStart", "onResume",
				"onPause", "onStop", "onRestart", "onStart", "onResume"), MoPub.takeCalls());

		MoPubWrapper.setLoggingDebug(true);
		assertEquals(Level.FINE, MoPubLog.getSdkHandlerLevel());
		MoPubWrapper.setLoggingDebug(false);
		assertEquals(Level.INFO, MoPubLog.getSdkHandlerLevel());
	}

	@Test
	public void consentGivenBeforeInitIsAppliedAndChangesAreSent() {
		// Consent set before the SDK exists is kept and applied at init, giving grantConsent
		// instead of revokeConsent and an npa of "0".
		MoPubWrapper.setUserConsentGDPR(true);
		MoPubWrapper.init("unit");
		game();
		assertEquals("0", npa());
		// Only changes are sent: repeating a value adds no call, so these four settings yield one
		// revokeConsent and one grantConsent.
		MoPubWrapper.setUserConsentGDPR(true);
		MoPubWrapper.setUserConsentGDPR(false);
		MoPubWrapper.setUserConsentGDPR(false);
		MoPubWrapper.setUserConsentGDPR(true);
		assertEquals(Arrays.asList("initializeSdk", "grantConsent", "onCreate", "onStart", "onResume",
				"revokeConsent", "grantConsent"), MoPub.takeCalls());
	}

	@Test
	public void interstitialEventsReachTheGameWithTheProvider() {
		// 7 is the id the game knows this ad by; it comes back first in every event, with the
		// provider name second.
		MoPubInterstitialWrapper interstitial = new MoPubInterstitialWrapper(7, "interstitial");
		assertFalse(interstitial.isReady());
		interstitial.setKeywords("level:3");
		interstitial.load();
		assertEquals(Collections.singletonList("MoPubInterstitialWrapper.onInterstitialLoaded(7, Google)"), game());
		assertTrue(interstitial.isReady());
		interstitial.show();
		assertEquals(Arrays.asList("MoPubInterstitialWrapper.onInterstitialShown(7, Google)",
				"MoPubInterstitialWrapper.onInterstitialClicked(7, Google)",
				"MoPubInterstitialWrapper.onInterstitialDismissed(7, Google)"), game());
	}

	@Test
	public void interstitialFailsWithoutAdapterAndIsSilentAfterDestroy() {
		// An empty ad unit fails to load with error_unknown_provider in place of a provider.
		new MoPubInterstitialWrapper(8, "").load();
		assertEquals(Collections.singletonList(
				"MoPubInterstitialWrapper.onInterstitialLoadFailed(8, error_unknown_provider)"), game());
		MoPubInterstitialWrapper destroyed = new MoPubInterstitialWrapper(9, "interstitial");
		destroyed.load();
		// The ad is destroyed before the looper runs, so its load result never reaches the game.
		destroyed.nativeDestroyed();
		assertEquals(Collections.emptyList(), game());
	}

	@Test
	public void rewardedVideosFailBeforeMoPubIsInitialized() {
		// The rewarded wrapper's init succeeds without MoPubWrapper being initialized; the failure
		// shows only in load and show, as error events.
		assertTrue(MoPubRewardedVideosWrapper.init());
		MoPubRewardedVideosWrapper.load("video", "", "player");
		MoPubRewardedVideosWrapper.show("video", "data");
		assertEquals(Arrays.asList(
				"MoPubRewardedVideosWrapper.onRewardedVideoLoadFailure(video, MoPub SDK is not initialized! Initialize it before loading an ad.)",
				"MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(video, MoPub SDK is not initialized! Initialize it before showing an ad.)"),
				game());
	}

	@Test
	public void rewardedVideoPlaysToTheRewardForTheGame() {
		MoPubWrapper.init("unit");
		MoPubRewardedVideosWrapper.init();
		game();
		// Before any load, show fails with VIDEO_NOT_AVAILABLE instead of the not-initialized
		// message, since the SDK is up by now.
		MoPubRewardedVideosWrapper.show("video", "data");
		assertEquals(Collections.singletonList(
				"MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(video, VIDEO_NOT_AVAILABLE)"), game());
		// The custom data carries the reward: reward_label and reward_amount come back as coins
		// and 5 in the completion event.
		MoPubRewardedVideosWrapper.load("video", "reward_label:coins,reward_amount:5", "player");
		// With empty custom data the video still plays, but no completion event is sent.
		MoPubRewardedVideosWrapper.load("plain", "", "player");
		assertEquals(Arrays.asList("MoPubRewardedVideosWrapper.onRewardedVideoLoadSuccess(video)",
				"MoPubRewardedVideosWrapper.onRewardedVideoLoadSuccess(plain)"), game());
		MoPubRewardedVideosWrapper.show("video", "data");
		MoPubRewardedVideosWrapper.show("plain", "data");
		assertEquals(Arrays.asList("MoPubRewardedVideosWrapper.onRewardedVideoStarted(video)",
				"MoPubRewardedVideosWrapper.onRewardedVideoCompleted(video, coins, 5)",
				"MoPubRewardedVideosWrapper.onRewardedVideoClosed(video)",
				"MoPubRewardedVideosWrapper.onRewardedVideoStarted(plain)",
				"MoPubRewardedVideosWrapper.onRewardedVideoClosed(plain)"), game());
	}
}
