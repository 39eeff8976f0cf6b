/*
 * Bridges the IronSource rewarded-video SDK to the Fyber mediation framework. The constructor
 * registers the instance as IronSource's rewarded-video listener, so IronSource's availability,
 * playback and reward events arrive through the listener callbacks below. Those callbacks are
 * turned into the parent adapter's validation and notify calls. Availability is reported when the
 * framework asks through videosAvailable and also whenever IronSource pushes a change. startVideo
 * shows an ad only when IronSource reports one available.
 */
package com.fyber.mediation.ironsource.rv;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.ironsource.IronSourceMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Implementation of a rewarded video mediation adapter for the IronSource network
 */
public class IronSourceVideoMediationAdapter extends RewardedVideoMediationAdapter<IronSourceMediationAdapter> implements RewardedVideoListener {

    private static final String TAG = IronSourceVideoMediationAdapter.class.getSimpleName();
    /**
     * Passed unchanged to showRewardedVideo. It may be null or empty, in which case only a warning
     * is logged at construction.
     */
    private final String rvPlacementName;

    public IronSourceVideoMediationAdapter(IronSourceMediationAdapter adapter, String rvPlacementName) {
        super(adapter);

        this.rvPlacementName = rvPlacementName;
        if (StringUtils.nullOrEmpty(rvPlacementName)) {
            FyberLogger.w(TAG, "Rewarded video placement name is null. Ads will be loaded based on the default IronSource configs");
        }

        // Registration happens in the constructor, so IronSource events reach these callbacks only
        // once an instance has been built.
        IronSource.setRewardedVideoListener(this);
    }

    @Override
    public void videosAvailable(Context applicationContext) {
        // Queries IronSource at call time instead of keeping a cached flag, so the result reflects
        // the SDK's current state.
        if (IronSource.isRewardedVideoAvailable()) {
            sendValidationEvent(TPNVideoValidationResult.Success);
        } else {
            sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
        }
    }

    @Override
    public void startVideo(Activity activity) {
        // Checked again at show time because availability can change after validation; with no ad,
        // the error is reported and show is never called.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(rvPlacementName);
        } else {
            FyberLogger.i(TAG, "Rewarded video is not yet available.");
            notifyVideoError();
        }
    }

    @Override
    public void startPrecaching() {
        // Intentionally empty
    }

    //region RewardedVideoListener
    @Override
    public void onRewardedVideoAdOpened() {
        notifyVideoStarted();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        notifyCloseEngagement();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Uses the same mapping as videosAvailable, true to Success and false to NoVideoAvailable,
        // whether or not the framework asked for a validation.
        if (available) {
            sendValidationEvent(TPNVideoValidationResult.Success);
        } else {
            sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        // Intentionally empty
    }

    @Override
    public void onRewardedVideoAdEnded() {
        // Intentionally empty
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The reward, not the end of playback, marks the video as played, since
        // onRewardedVideoAdEnded does nothing.
        setVideoPlayed();
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        notifyVideoError();
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        // Intentionally empty
    }
    //endregion
}
