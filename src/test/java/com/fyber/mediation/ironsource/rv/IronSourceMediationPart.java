package com.fyber.mediation.ironsource.rv;

import android.app.Activity;

import com.fyber.mediation.ironsource.IronSourceMediationAdapter;
import com.velsavio.framework.Velsavio;

import org.robolectric.shadows.ShadowLooper;

/**
 * The example's IronSource part: plays Fyber mediation's part for the IronSource rewarded video
 * adapter (the Fyber stand-in does not drive it), inside a Robolectric test that has started
 * VelsavioActivity, and prints what the adapter reports back to the mediation.
 */
public class IronSourceMediationPart {
	public static void playIronSource() {
		Activity activity = Velsavio.getActivity();
		System.out.println("mediation -> new IronSourceVideoMediationAdapter(placement Home)");
		IronSourceVideoMediationAdapter adapter = new IronSourceVideoMediationAdapter(new IronSourceMediationAdapter(), "Home");
		System.out.println("mediation -> startVideo, before a video is available");
		// The first start comes before any video has loaded, so the adapter reports that none is
		// available.
		adapter.startVideo(activity);
		printReports(adapter);
		System.out.println("IronSource loads a video");
		// Idling the looper lets the loaded video arrive.
		ShadowLooper.idleMainLooper();
		printReports(adapter);
		System.out.println("mediation -> videosAvailable, startVideo; the video plays and closes");
		// Availability is asked again before this start, as the mediation does before showing.
		adapter.videosAvailable(activity.getApplicationContext());
		adapter.startVideo(activity);
		ShadowLooper.idleMainLooper();
		printReports(adapter);
	}

	private static void printReports(IronSourceVideoMediationAdapter adapter) {
		for (String report : adapter.events) {
			System.out.println("mediation <- " + report);
		}
		// Clearing the list makes each print show only the reports made since the previous print.
		adapter.events.clear();
	}
}
