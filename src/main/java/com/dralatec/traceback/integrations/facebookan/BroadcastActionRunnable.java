package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.CallbackSafeRunnable;

/**
 * Answers a broadcast that the SDK sent for the displayed ad (the ClickReceiver's actions: a name
 * followed by the ad's id): video started, completed or skipped, or a click that the WebView did not
 * report already. The action names are hidden like the SDK's other strings and blank in this tree.
 */
final class BroadcastActionRunnable extends CallbackSafeRunnable {
    private final FacebookAdIntegration.ClickReceiver receiver;
    private final Intent intent;

    // The receiver hands its context too; answering needs none.
    BroadcastActionRunnable(FacebookAdIntegration.ClickReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void safeRun() {
        FacebookAdIntegration integration = receiver.getOuter();
        String action = intent.getAction();
        // An intent without an action matches nothing, so it is dropped here.
        if (action == null) {
            return;
        }
        // Each expected action is a hidden prefix joined with this receiver's ad id, so broadcasts
        // sent for other ad ids do not match.
        if (action.equals(NativeAdIntegration.decryptString("").intern() + receiver.adId)) {
            integration.sendVideoStarted();
        } else if (action.equals(NativeAdIntegration.decryptString("").intern() + receiver.adId)) {
            integration.sendVideoCompleted();
        } else if (action.equals(NativeAdIntegration.decryptString("").intern() + receiver.adId)) {
            integration.sendVideoSkipped();
        } else if (action.equals(NativeAdIntegration.decryptString("").intern() + receiver.adId)
                && !integration.clicked) {
            integration.clicked = true;
            integration.sendAdClicked(integration.eventData, integration.adType, integration.placementId,
                    integration.clickUrl, NativeAdIntegration.decryptString("").intern());
        }
    }
}
