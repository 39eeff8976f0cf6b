package com.dralatec.traceback.integrations.fyber;

import static org.junit.Assert.assertEquals;

import com.dralatec.traceback.Advertising.AdType;
import com.fyber.ads.interstitials.InterstitialActivity;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.ads.videos.RewardedVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTypeTest {
    @Test
    public void theAdTypeFollowsTheActivityThatShowsTheAd() {
        // The activities are only built, not set up. The activity's class alone decides the ad
        // type: rewarded video, offer wall or interstitial.
        assertEquals(AdType.REWARDED_VIDEO,
                FyberAdListener.getAdType(Robolectric.buildActivity(RewardedVideoActivity.class).get()));
        assertEquals(AdType.OFFER_WALL, FyberAdListener.getAdType(Robolectric.buildActivity(OfferWallActivity.class).get()));
        assertEquals(AdType.INTERSTITIAL,
                FyberAdListener.getAdType(Robolectric.buildActivity(InterstitialActivity.class).get()));
    }
}
