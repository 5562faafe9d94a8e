package weblogic.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StackPoolTest {

    @Test
    void poolIsLastInFirstOutAndRefusesBeyondItsCapacity() {
        Pool pool = new StackPool(2);
        assertTrue(pool.add("a"));
        assertTrue(pool.add("b"));
        assertFalse(pool.add("c"));
        assertEquals(List.of("a", "b"), new ArrayList<Object>(pool));
        assertEquals("b", pool.remove());
        assertEquals(List.of("a"), new ArrayList<Object>(pool));
        assertEquals("a", pool.remove());
        assertNull(pool.remove());
        assertEquals(0, pool.size());
    }
}
