package com.mopub.mobileads;

/** Stand-in for MoPub's rewarded MRAID activity; the traceback connector only names its class. */
public class RewardedMraidActivity extends MraidActivity {
}
