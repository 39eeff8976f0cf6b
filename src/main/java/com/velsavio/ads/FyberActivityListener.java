/*
 * Turns the result of the Fyber ad activity into exactly one of three native callbacks: finished,
 * aborted or error.
 */
package com.velsavio.ads;

import android.app.Activity;
import android.content.Intent;

import com.velsavio.framework.AbstractActivityListener;

/**
 * Serves Fyber's activity results to the rest of the app.
 */
class FyberActivityListener extends AbstractActivityListener {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results started with FyberWrapper.REQUEST_CODE are handled; any other request code
		// is ignored.
		if (requestCode == FyberWrapper.REQUEST_CODE) {
			// Missing data or a missing extra becomes an empty string, which matches neither
			// status and so ends in the error callback. RESULT_CANCELED with CLOSE_FINISHED also
			// ends there.
			String engagementResult = data != null ? data.getStringExtra("ENGAGEMENT_STATUS") : null;
			if(engagementResult == null) {
				engagementResult = "";
			}
			
			if (resultCode == Activity.RESULT_OK) {
				if (engagementResult.equals("CLOSE_FINISHED")) {
					NativeFyberListener.onAdDisplayFinished();
					return;
				} else if (engagementResult.equals("CLOSE_ABORTED")) {
					NativeFyberListener.onAdDisplayAborted();
					return;
				}
			}

			NativeFyberListener.onAdDisplayError();
		}
	}
}
