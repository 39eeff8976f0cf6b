package android.support.v4.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastManagerTest {
    @Test
    public void deliversMatchingIntentsOnTheMainLooperUntilUnregistered() {
        final List<String> got = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerReceiver(receiver, new IntentFilter("one"));
        manager.registerReceiver(receiver, new IntentFilter("two"));

        assertTrue(manager.sendBroadcast(new Intent("one")));
        assertFalse(manager.sendBroadcast(new Intent("three")));
        assertEquals(0, got.size());
        ShadowLooper.idleMainLooper();
        assertTrue(manager.sendBroadcast(new Intent("two")));
        manager.unregisterReceiver(receiver);
        assertFalse(manager.sendBroadcast(new Intent("one")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("one", "two"), got);
    }
}
