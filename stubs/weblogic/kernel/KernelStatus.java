// Stand-in for the application server's weblogic.kernel.KernelStatus (a host class): only what
// the project's code calls.
package weblogic.kernel;

public final class KernelStatus {

    private KernelStatus() {
    }

    /** The project's code runs in a plain JVM here, never as an applet. */
    public static boolean isApplet() {
        return false;
    }
}
