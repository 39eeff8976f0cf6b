package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for MoPub's MRAID interstitial activity; the traceback connector only names its class. */
public class MraidActivity extends Activity {
}
