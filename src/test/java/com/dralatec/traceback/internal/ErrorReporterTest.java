package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    static class Recorder implements EventDispatcher {
        final List<String> got = new ArrayList<String>();

        @Override
        public void dispatchExpanded(String name, JSONObject data) {
        }

        @Override
        public void sendEventWithData(String tag, String message, String detail, String stackTrace,
                JSONObject data, boolean forceLocal) {
            // Flattens the arguments in call order, with forceLocal as a string, so one list holds
            // them all.
            got.addAll(Arrays.asList(tag, message, detail, stackTrace, String.valueOf(forceLocal)));
        }

        @Override
        public void sendEvent(String tag, String message, String detail, String extra) {
        }

        @Override
        public void dispatch(Event event) {
        }
    }

    @Test
    public void anErrorWithATagReachesTheListener() {
        Recorder listener = new Recorder();
        // The listener is set on the class itself, not on an instance.
        ErrorReporter.setListener(listener);
        ErrorReporter.logErrorWithTag("tag", "message", "detail", new IllegalStateException("broken"));
        assertEquals(Arrays.asList("tag", "message", "detail"), listener.got.subList(0, 3));
        // Position 3 holds the stack trace text, which includes the exception's message.
        assertTrue(listener.got.get(3).contains("broken"));
        // logErrorWithTag sends with forceLocal false.
        assertEquals("false", listener.got.get(4));
    }
}
