/*
 * Stand-in for the Fyber SDK's rewarded video Activity (the SDK is not rebuilt); the traceback
 * connector names its class and tells ad types by it.
 */
package com.fyber.ads.videos;

import android.app.Activity;

public class RewardedVideoActivity extends Activity {
}
