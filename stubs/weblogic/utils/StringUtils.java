// Stand-in for the application server's weblogic.utils.StringUtils (a host class): only what the
// project's code calls, handing on to the JDK.
package weblogic.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** The strings joined by the separator. */
    public static String join(String[] strings, String separator) {
        return String.join(separator, strings);
    }
}
