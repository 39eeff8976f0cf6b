/*
 * Turns a received broadcast into a video-completed tracking call on the owning rewarded-video
 * handler, passing the call through the owner's callback entry point.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.CallbackSafeRunnable;

final class VideoCompletedReceiver extends BroadcastReceiver {
    final MopubRewardedVideo owner;
    VideoCompletedReceiver(MopubRewardedVideo owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the owner a runnable instead of calling trackVideoCompleted directly, so
        // onCallbackReceived decides when it runs.
        owner.onCallbackReceived(new CallbackSafeRunnable() {
            @Override
            public void safeRun() {
                owner.trackVideoCompleted();
            }
        });
    }
}
