package weblogic.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MatchMapTest {

    @Test
    void matchFindsTheLongestPrefixAndGetTheExactKey() {
        MatchMap map = new MatchMap();
        map.put("/a", "short");
        map.put("/a/b/c", "long");
        assertEquals("long", map.match("/a/b/c/d").getValue());
        assertEquals("short", map.match("/a/b").getValue());
        assertNull(map.match("/x"));
        assertNull(map.get("/a/b"));
        assertEquals("short", map.get("/a"));
    }

    @Test
    void ignoreCaseMatchesAnyCase() {
        MatchMap map = new MatchMap(true);
        map.put("/Servlet", "s");
        assertEquals("s", map.match("/sERVLET/x").getValue());
        assertEquals("s", map.get("/servlet"));
    }
}
