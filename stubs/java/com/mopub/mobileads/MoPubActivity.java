package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for MoPub's HTML interstitial activity; the traceback connector only names its class. */
public class MoPubActivity extends Activity {
}
