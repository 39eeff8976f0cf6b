/*
 * Stand-in for the Fyber SDK's offer wall Activity (the SDK is not rebuilt); the traceback
 * connector names its class and tells ad types by it.
 */
package com.fyber.ads.ofw;

import android.app.Activity;

public class OfferWallActivity extends Activity {
}
