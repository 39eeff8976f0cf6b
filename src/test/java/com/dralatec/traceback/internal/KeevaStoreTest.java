package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeevaStoreTest {
    @Test
    public void keepsValuesAndAnswersLikeQueries() {
        KeevaStore store = new KeevaStore(RuntimeEnvironment.getApplication(), "tag", "id");
        store.putNonEncryptedKey("e1", "a");
        store.putNonEncryptedKey("e2", "b");
        store.putNonEncryptedKey("e10", "c");
        store.putNonEncryptedKey("f1", "d");

        assertEquals(3, store.countNonEncrypted("e%"));
        assertEquals(2, store.getNonEncryptedQuery("e_").size());
        assertEquals(Collections.singletonMap("e1", "a"), store.getNonEncryptedQueryLimited("e%", 1));
        store.removeNonEncryptedKey("e1");

        KeevaStore reopened = new KeevaStore(RuntimeEnvironment.getApplication(), "tag", "id");
        assertNull(reopened.getNonEncryptedValue("e1"));
        assertEquals("b", reopened.getNonEncryptedValue("e2"));
        assertEquals(0, new KeevaStore(RuntimeEnvironment.getApplication(), "tag", "other id").countNonEncrypted("%"));
    }
}
