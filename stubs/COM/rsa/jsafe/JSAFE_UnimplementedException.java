// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback; this replacement hands its work on to the JDK. Written from the
// callers.
package COM.rsa.jsafe;

/** The algorithm, format or device asked for is not offered. */
public class JSAFE_UnimplementedException extends Exception {

    public JSAFE_UnimplementedException(String message) {
        super(message);
    }
}
