package weblogic.utils;

/**
 * Thrown by Getopt2 when an option is set that is undeclared or of the wrong kind.
 */
public class BadOptionException extends Exception {

    public BadOptionException(String msg) {
        super(msg);
    }
}
