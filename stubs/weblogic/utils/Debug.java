// Stand-in for the application server's weblogic.utils.Debug (a host class): only what the
// project's code calls.
package weblogic.utils;

public final class Debug {

    private Debug() {
    }

    /** Throws AssertionError when the condition does not hold. */
    public static void assertion(boolean condition) {
        if (!condition)
            throw new AssertionError("Assertion failed");
    }
}
