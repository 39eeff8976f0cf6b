package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectFieldSearcherTest {
    static class Leaf {
        String name = "leaf";
    }

    static class Middle {
        /**
         * This field is left null, so the search meets a null reference on its way down.
         */
        Middle none;
        Leaf leaf = new Leaf();
    }

    static class Root {
        Middle middle = new Middle();
    }

    /**
     * Limits the search to classes of this test's package.
     */
    private static final List<String> HERE = Collections.singletonList(Root.class.getPackage().getName());
    private static final ObjectFieldChecker NAMED = new ObjectFieldChecker() {
        @Override
        public boolean check(ObjectField field) {
            return field.getField().getName().equals("name");
        }
    };
    private static final FieldGetter DECLARED = new FieldGetter() {
        @Override
        public Field[] get(Object target) {
            return target.getClass().getDeclaredFields();
        }
    };

    @Test
    public void findsTheFieldWithinTheDepthThenBindsItToOtherHolders() {
        DralatecTracebackImpl sdk = DralatecTracebackImpl.getInstance();
        // The match sits three levels down (middle, leaf, name), so a depth of 2 finds nothing.
        assertNull(sdk.createObjectField(new Root(), NAMED, DECLARED, HERE, 2, false));

        ObjectField<String> found = sdk.createObjectField(new Root(), NAMED, DECLARED, HERE, 3, false);
        assertEquals("leaf", found.getValue());

        // the path found first is taken again for another root
        Root other = new Root();
        other.middle.leaf.name = "other";
        // The new root gets the same path, and the value is read from the new root's own leaf.
        ObjectField<String> again = sdk.createObjectField(other, NAMED, DECLARED, HERE, 3, false);
        assertEquals("other", again.getValue());

        Leaf leaf = new Leaf();
        // Binds the Field found above to another holder. setValue then writes into that leaf.
        ObjectField<String> bound = sdk.createObjectFieldFromField(found.getField(), leaf);
        bound.setValue("set");
        assertEquals("set", leaf.name);
    }
}
