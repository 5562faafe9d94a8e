// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback: an RSA cipher, handed on to the JDK's javax.crypto.Cipher. Only
// getInstance is called (the key factory uses it to find out whether the library is there).
package COM.rsa.jsafe;

import javax.crypto.Cipher;

/** An asymmetric cipher, e.g. "RSA/PKCS1Block02Pad" (RSA with PKCS#1 v1.5 type 2 padding). */
public class JSAFE_AsymmetricCipher {

    private final Cipher cipher;

    private JSAFE_AsymmetricCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /** The JDK cipher this one hands on to. */
    Cipher getCipher() {
        return cipher;
    }

    public static JSAFE_AsymmetricCipher getInstance(String transformation, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (!"Java".equals(device)) {
            throw new JSAFE_UnimplementedException("device " + device);
        }
        if (transformation == null || !transformation.startsWith("RSA/")) {
            throw new JSAFE_UnimplementedException("cipher " + transformation);
        }
        if (!transformation.equals("RSA/PKCS1Block02Pad")) {
            throw new JSAFE_InvalidParameterException("padding of " + transformation);
        }
        try {
            return new JSAFE_AsymmetricCipher(Cipher.getInstance("RSA/ECB/PKCS1Padding"));
        } catch (Exception e) {
            throw new JSAFE_UnimplementedException(e.getMessage());
        }
    }
}
