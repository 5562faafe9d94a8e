// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback; this replacement hands its work on to the JDK. Written from the
// callers.
package COM.rsa.jsafe;

/** A parameter of the algorithm is not valid. */
public class JSAFE_InvalidParameterException extends Exception {

    public JSAFE_InvalidParameterException(String message) {
        super(message);
    }
}
