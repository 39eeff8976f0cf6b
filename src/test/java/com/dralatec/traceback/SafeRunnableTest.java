package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeRunnableTest {
    @Test
    public void aThrowIsCaughtAndTheNextRunStillRuns() {
        final List<String> ran = new ArrayList<String>();
        SafeRunnable failing = new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                ran.add("failing");
                throw new Exception("failed");
            }
        };
        // run() catches what safeRun throws, so this call returns normally.
        failing.run();
        new SafeRunnable() {
            @Override
            public void safeRun() {
                ran.add("next");
            }
        }.run();
        // Two entries show that the failing runnable ran up to its throw and that the next one
        // still ran.
        assertEquals(2, ran.size());
    }
}
