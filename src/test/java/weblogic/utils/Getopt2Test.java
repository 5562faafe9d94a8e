package weblogic.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Getopt2Test {

    private static Getopt2 parser() {
        Getopt2 opts = new Getopt2();
        opts.addFlag("verbose", "Print more");
        opts.addOption("port", "number", "The port to listen on");
        opts.addArgFlag("D", "name=value", "Sets a property");
        opts.addMultiOption("lib", "path", "Adds a library");
        return opts;
    }

    @Test
    void flagsAndOptionsAreParsedFromTheArguments() {
        Getopt2 opts = parser().grok(new String[] {
            "-verbose", "-PORT", "7002", "cmd", "-Dx=1", "-lib", "a", "x", "-lib", "b" });
        assertTrue(opts.hasOption("verbose"));
        assertEquals(7002, opts.getIntegerOption("port"));
        assertEquals("x=1", opts.getOption("D"));
        assertArrayEquals(new String[] { "a", "b" }, opts.getMultiOption("lib", null));
        assertArrayEquals(new String[] { "cmd", "x" }, opts.args());
        assertArrayEquals(new String[] { "-port", "7002" }, opts.asCommandArray("port"));
    }

    @Test
    void anAliasSetsTheRealOption() throws Exception {
        Getopt2 opts = parser();
        opts.addAlias("p", "port");
        opts.setOption("p", "7003");
        assertEquals("7003", opts.getOption("port"));
        assertEquals("-port 7003", opts.asCommandLine());
    }

    @Test
    void badOptionsAreRejected() {
        Getopt2 opts = parser();
        assertThrows(IllegalArgumentException.class, () -> opts.grok(new String[] { "-port" }));
        assertThrows(IllegalArgumentException.class, () -> parser().grok(new String[] { "-script", "no-such-script" }));
        assertThrows(BadOptionException.class, () -> opts.setFlag("port", true));
        assertThrows(BadOptionException.class, () -> opts.setOption("nosuch", "1"));
        assertArrayEquals(new String[] { "-nosuch" }, opts.grok(new String[] { "-nosuch" }).args());
        opts.setFailOnUnrecognizedOpts(true);
        assertThrows(IllegalArgumentException.class, () -> opts.grok(new String[] { "-nosuch" }));
    }

    @Test
    void usageMessageListsThePublicOptionsInOrder() {
        String eol = System.getProperty("line.separator");
        String usage = parser().usageMessage();
        String[] lines = usage.split(eol);
        assertEquals(4, lines.length);
        assertEquals("    -verbose          Print more", lines[0].stripTrailing());
        assertEquals("    -port <number>    The port to listen on", lines[1].stripTrailing());
        assertEquals("    -D<name=value>    Sets a property", lines[2].stripTrailing());
        assertFalse(usage.contains("script"));
    }
}
