// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback; this replacement hands its work on to the JDK. Written from the
// callers.
package COM.rsa.jsafe;

/** An object was used out of order (e.g. before it was initialised). */
public class JSAFE_InvalidUseException extends Exception {

    public JSAFE_InvalidUseException(String message) {
        super(message);
    }
}
