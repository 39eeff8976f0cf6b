package com.fyber.mediation.ironsource.rv;

import static org.junit.Assert.assertEquals;

import com.fyber.mediation.ironsource.IronSourceMediationAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IronSourceVideoMediationAdapterTest {
    @Test
    public void ironSourceStateAndCallbacksReachFybersMediationSide() {
        IronSourceVideoMediationAdapter adapter = new IronSourceVideoMediationAdapter(new IronSourceMediationAdapter(), "Home");
        adapter.videosAvailable(RuntimeEnvironment.getApplication());
        // A null activity is passed; the adapter gets its Context through videosAvailable.
        adapter.startVideo(null);
        ShadowLooper.idleMainLooper();
        adapter.videosAvailable(RuntimeEnvironment.getApplication());
        adapter.startVideo(null);
        ShadowLooper.idleMainLooper();
        adapter.onRewardedVideoAdShowFailed(null);
        // The list is compared in exact order. The first round has no video. The second round
        // plays and closes. A show failure afterwards reports no video available plus an error.
        assertEquals(Arrays.asList(
                "sendValidationEvent NoVideoAvailable", "notifyVideoError",
                "sendValidationEvent Success", "sendValidationEvent Success",
                "notifyVideoStarted", "setVideoPlayed", "notifyCloseEngagement", "sendValidationEvent NoVideoAvailable",
                "notifyVideoError"), adapter.events);
    }
}
