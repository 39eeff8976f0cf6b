/*
 * Forwards each local click broadcast to the owning MopubAdHandler as a new MopubClickRunnable
 * passed to onCallbackReceived, ignoring the intent's contents.
 */
package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MopubClickReceiver extends BroadcastReceiver {
    final MopubAdHandler owner;

    MopubClickReceiver(MopubAdHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onCallbackReceived(new MopubClickRunnable(this));
    }
}
