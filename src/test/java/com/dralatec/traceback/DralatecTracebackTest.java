/*
 * Checks two behaviours of the DralatecTraceback instance under Robolectric. The
 * advertising-id-with-fallback call must answer a non-empty id on the main thread. An initialize
 * followed by a full activity lifecycle must leave Velsavio's UI queue still running posted work.
 * The instance is shut down after each test.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.text.TextUtils;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {
    @After
    public void shutdown() {
        // Shutting the shared instance down after each test keeps one test's state from reaching
        // the next.
        DralatecTraceback.getInstance().shutdown();
    }

    @Test
    public void gaidWithFallbackAnswersAnIdOnTheMainThread() throws Exception {
        final List<String> answers = new ArrayList<String>();
        DralatecTraceback.getInstance().getGAIDWithFallbackAsync(RuntimeEnvironment.getApplication(),
                new UidReadyCallback() {
                    @Override
                    public void onUidReady(String uid) {
                        answers.add(uid);
                        // Stored as a string so both facts fit in the one list.
                        answers.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
                    }
                });
        // Polls up to 200 times, 10 ms apart (about 2 s). It idles the main looper each time,
        // since work posted there runs only when the looper is drained.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // If no answer arrived within the loop, get(0) throws and the test fails.
        assertFalse(TextUtils.isEmpty(answers.get(0)));
        assertEquals("true", answers.get(1));
    }

    @Test
    public void aFailingInitializeLeavesTheGameRunning() {
        ActivityController<VelsavioActivity> controller = Robolectric.buildActivity(VelsavioActivity.class).setup();
        DralatecTraceback.getInstance().initialize(controller.get(), "game", "user", false);
        // Runs every forwarding loop in VelsavioActivity, including onActivityResult-free paths,
        // ending in destroy.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();

        final List<String> ran = new ArrayList<String>();
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                ran.add("game");
            }
        });
        // Runs the posted Runnable; exactly one entry shows queued work still executes after the
        // lifecycle above.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ran.size());
    }
}
