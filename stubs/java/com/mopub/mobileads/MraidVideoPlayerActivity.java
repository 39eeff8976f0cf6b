package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for MoPub's video player activity; the traceback connector only names its class. */
public class MraidVideoPlayerActivity extends Activity {
}
