// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback; this replacement hands its work on to the JDK. Written from the
// callers.
package COM.rsa.jsafe;

/** A key, or its key data, is not valid for the operation. */
public class JSAFE_InvalidKeyException extends Exception {

    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }
}
