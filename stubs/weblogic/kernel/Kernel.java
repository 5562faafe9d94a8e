// Stand-in for the application server's weblogic.kernel.Kernel (a host class): only what the
// project's code calls.
package weblogic.kernel;

public final class Kernel {

    private Kernel() {
    }

    /** The project's code runs in a plain JVM here, never as an applet. */
    public static boolean isApplet() {
        return false;
    }
}
