/*
 * Stand-in for the Fyber SDK's interstitial Activity (the SDK is not rebuilt); the traceback
 * connector names its class.
 */
package com.fyber.ads.interstitials;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
