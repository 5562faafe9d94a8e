// Stand-in for welredex.debug.Dbg of the embedded database runtime (a host program that is not in
// the tree and can't be had): the runtime's debug output, written to stderr when the system
// property welredex.debug is true, and silent otherwise.
package welredex.debug;

/** Debug trace and assertions of the runtime. */
public final class Dbg {

    private static final boolean ON = Boolean.getBoolean("welredex.debug");

    private Dbg() {
    }

    public static void println(String s) {
        if (ON) {
            System.err.println(s);
        }
    }

    /** With debugging on, a false condition throws AssertionError; otherwise it is ignored. */
    public static void assert_(boolean condition) {
        if (ON && !condition) {
            throw new AssertionError("welredex assertion failed");
        }
    }
}
