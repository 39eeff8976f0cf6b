package com.dralatec.traceback.internal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralatec.traceback.FrameListener;
import com.velsavio.framework.VelsavioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TracebackCoreTest {
    @After
    public void shutdown() {
        DralatecTracebackImpl.getInstance().shutdown();
    }

    @Test
    public void frameListenersGetFrames() {
        DralatecTracebackImpl sdk = DralatecTracebackImpl.getInstance();
        // Sets up an activity that stays in front, so frames keep coming.
        sdk.initialize(Robolectric.buildActivity(VelsavioActivity.class).setup().get(), "game", "user");
        final int[] frames = {0};
        sdk.addFrameListener(new FrameListener() {
            @Override
            public void onFrameChanged() {
                frames[0]++;
            }
        });
        // One task is enough, because a frame is delivered when the main looper runs.
        ShadowLooper.runMainLooperOneTask(); // the frames go on while the activity is in front
        assertTrue(frames[0] > 0);
    }

    @Test
    public void aTrackerMadeWithNoApplicationTakesTheActivitys() {
        Activity activity = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
        // With no application given, the tracker takes the activity it was handed.
        ActivityTracker tracker = new ActivityTracker.CallbackTracker(null, activity);
        // Unregistering first shows that the current activity is still kept afterwards.
        tracker.unregister();
        assertSame(activity, tracker.getCurrentActivity());
    }
}
