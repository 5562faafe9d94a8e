// Stand-in for the application server's weblogic.utils.string.Sprintf (a host class): only what
// the project's code calls, handing on to the JDK's formatter.
package weblogic.utils.string;

public final class Sprintf {

    private Sprintf() {
    }

    /** printf-style formatting of the arguments. */
    public static String sprintf(String format, Object[] args) {
        return String.format(format, args);
    }
}
