package com.dralatec.traceback.integrations.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MopubCallbackReceiver extends BroadcastReceiver {
    final MopubAdHandler owner;

    MopubCallbackReceiver(MopubAdHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onCallbackReceived(new MopubClickRunnable(this));
    }
}
