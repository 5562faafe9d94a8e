package weblogic.xml.schema.binding.util.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class ObjectRefTableTest {

    @Test
    void entriesAreKeptByIdentityAndMultiReferencedObjectsListed() {
        String a = new String("5");
        String b = new String("5");
        ObjectRefTable table = new ObjectRefTable();
        ObjectRefTable.Entry ea = new ObjectRefTable.Entry();
        ObjectRefTable.Entry eb = new ObjectRefTable.Entry();
        table.put(a, ea);
        table.put(b, eb);
        assertEquals(2, table.size());
        assertSame(eb, table.get(b));
        assertEquals("ID_2", eb.getXmlIdString());

        ea.incrementRefCnt();
        ea.incrementRefCnt();
        eb.incrementRefCnt();
        Iterator multi = table.getMultiRefObjects();
        assertSame(a, multi.next());
        assertFalse(multi.hasNext());

        assertSame(ea, table.remove(a));
        assertNull(table.get(a));
        assertTrue(table.containsKey(b));
        assertThrows(IllegalArgumentException.class, () -> table.put(a, null));
    }
}
