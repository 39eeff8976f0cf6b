package com.velsavio.rate;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part for the rate dialog in the example: what its C++ code calls, and what comes back.
 */
public final class RateGamePart {
	private RateGamePart() {
	}

	public static void playRate() {
		MessageBox messageBox = new MessageBox();
		// "Rate now" takes the positive button, which is pressed; the store page is then opened
		// for the package.
		messageBox.showMessageBox(1, 100, "Enjoying the game?", "Please rate it", true,
				new String[] {"Rate now", "Later", "Never"});
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog shown: " + dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		messageBox.openAppMarketPage("com.velsavio.prime");
		ShadowLooper.idleMainLooper();
	}
}
