/*
 * Shows rate dialogs through MessageBox on a set-up VelsavioActivity and checks what the game is
 * told: appear and disappear notices tagged with the dialog id, and button presses carrying the
 * message id and button index. It also checks how titles map to buttons, how the back key is
 * handled and which Intent opening the store page starts.
 */
package com.velsavio.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.velsavio.framework.VelsavioActivity;
import com.velsavio.stub.NativeGame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private Activity activity;
	private MessageBox messageBox;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
		messageBox = new MessageBox();
		NativeGame.take();
	}

	/**
	 * Every dialog uses id 42, which comes first in each game call; msgId appears only in
	 * handleButtonPressNative. The looper is idled so the dialog exists before it is fetched.
	 */
	private AlertDialog show(int msgId, boolean cancelable, String... titles) {
		messageBox.showMessageBox(42, msgId, "Rate", "Like it?", cancelable, titles);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aPressReachesTheGameWithTheDialogIdAndButtonIndex() {
		AlertDialog dialog = show(7, true, "Rate", "Later");
		assertTrue(dialog.isShowing());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A press ends with willDisappear and the button press; no didDisappear follows, unlike a
		// close by the back key.
		assertEquals(Arrays.asList("MessageBox.ratePopupWillAppear(42)", "MessageBox.ratePopupDidAppear(42)",
				"MessageBox.ratePopupWillDisappear(42)", "MessageBox.handleButtonPressNative(42, 7, 1)"),
				NativeGame.take());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withFourTitlesTheLastTakesTheNegativeButton() {
		// Titles go to buttons by position: first positive, third neutral, fourth negative; the
		// reported index is the title's position, so pressing Never gives 2.
		AlertDialog dialog = show(3, true, "Rate", "Later", "Never", "Ask me");
		assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Ask me", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Never", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.take().contains("MessageBox.handleButtonPressNative(42, 3, 2)"));
	}

	@Test
	public void theBackKeyClosesOnlyACancelableDialog() {
		AlertDialog fixed = show(1, false, "OK");
		// Clears the appear calls so only what the back key causes is counted.
		NativeGame.take();
		fixed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fixed.isShowing());
		assertEquals(0, NativeGame.take().size());

		AlertDialog cancelable = show(2, true, "OK");
		NativeGame.take();
		cancelable.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A cancelable dialog closed by back reports willDisappear and didDisappear but no button
		// press.
		assertFalse(cancelable.isShowing());
		assertEquals(Arrays.asList("MessageBox.ratePopupWillDisappear(42)", "MessageBox.ratePopupDidDisappear(42)"),
				NativeGame.take());
	}

	@Test
	public void closingAnIdNeverShownSaysOnlyWillDisappear() {
		show(1, true, "OK");
		NativeGame.take();
		// 9 matches no shown dialog: the game still hears willDisappear, but nothing is closed and
		// no didDisappear follows.
		messageBox.closeMessageBox(9);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("MessageBox.ratePopupWillDisappear(42)"), NativeGame.take());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theStorePageOpensInThePlayStoreOrElseOnTheWeb() {
		// Nothing resolves the market URI yet, so the page opens as a web URL.
		messageBox.openAppMarketPage("com.velsavio.prime");
		ShadowLooper.idleMainLooper();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.velsavio.prime", web.getDataString());

		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.name = "StoreActivity";
		store.activityInfo.applicationInfo = new ApplicationInfo();
		store.activityInfo.applicationInfo.packageName = "com.android.vending";
		// Registered exactly as MessageBox is expected to build it, hl=en included, so the package
		// manager resolves it to the store app.
		Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.velsavio.prime&hl=en"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		messageBox.openAppMarketPage("com.velsavio.prime");
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.velsavio.prime&hl=en", started.getDataString());
		// With a resolver present, the Intent keeps the market URI and is sent to the store
		// package.
		assertEquals("com.android.vending", started.getComponent().getPackageName());
	}
}
