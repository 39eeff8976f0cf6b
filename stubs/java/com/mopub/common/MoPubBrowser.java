package com.mopub.common;

import android.app.Activity;

/** Stand-in for MoPub's in-app browser activity; the traceback connector only names its class. */
public class MoPubBrowser extends Activity {
}
