package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSanitizerTest {
    @Test
    public void copiesAndMergesKeepTheFilteredKeyUnlessFiltered() throws Exception {
        JSONObject source = new JSONObject().put("a", 1).put(Constants.FILTERED_KEY, new JSONObject().put("x", 2));

        JSONObject copy = JsonSanitizer.copyJson(source);
        // Writing into the copy must leave the source unchanged.
        copy.put("b", 3);
        // Cloning with false keeps every key, the filtered one included.
        assertEquals(source.toString(), JsonSanitizer.cloneJson(source, false).toString());
        assertFalse(source.has("b"));
        JSONObject filtered = JsonSanitizer.cloneJson(source, true);
        assertEquals(1, filtered.getInt("a"));
        assertFalse(filtered.has(Constants.FILTERED_KEY));
        // A null source clones to an empty object.
        assertEquals(0, JsonSanitizer.cloneJson(null, false).length());

        // On a conflict the second object wins: "a" goes from 0 to 1. "c", present only in the
        // first object, is kept.
        JSONObject merged = JsonSanitizer.mergeJson(new JSONObject().put("a", 0).put("c", 4), source);
        assertEquals(1, merged.getInt("a"));
        assertEquals(4, merged.getInt("c"));
        assertTrue(merged.has(Constants.FILTERED_KEY));
        // With filtering on, the merge drops the filtered key taken from the source.
        JSONObject mergedFiltered = JsonSanitizer.mergeJsonFiltered(new JSONObject().put("c", 4), source, true);
        assertEquals(1, mergedFiltered.getInt("a"));
        assertFalse(mergedFiltered.has(Constants.FILTERED_KEY));
    }
}
