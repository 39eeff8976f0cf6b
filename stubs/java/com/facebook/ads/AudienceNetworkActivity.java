package com.facebook.ads;

import android.app.Activity;

/** Stand-in for Facebook Audience Network's full-screen ad activity; the traceback connector names its class and types. */
public class AudienceNetworkActivity extends Activity {
	public enum Type {
		REWARDED_VIDEO,
		BROWSER
	}
}
