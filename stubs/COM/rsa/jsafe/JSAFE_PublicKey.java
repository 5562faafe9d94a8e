// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback: an RSA public key, held as a JDK key. Written from the callers.
package COM.rsa.jsafe;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * An RSA public key. Key data: format "RSAPublicKey" (also getKeyData()) is {modulus,
 * publicExponent}; "RSAPublicKeyBER" is {X.509 SubjectPublicKeyInfo DER}.
 */
public class JSAFE_PublicKey {

    private final RSAPublicKey key;

    JSAFE_PublicKey(RSAPublicKey key) {
        this.key = key;
    }

    /** Reads an X.509 SubjectPublicKeyInfo starting at offset; device "Java" only. */
    public static JSAFE_PublicKey getInstance(byte[] keyBER, int offset, String device)
        throws JSAFE_UnimplementedException {
        if (!"Java".equals(device)) {
            throw new JSAFE_UnimplementedException("device " + device);
        }
        try {
            byte[] der = Arrays.copyOfRange(keyBER, offset, keyBER.length);
            return new JSAFE_PublicKey((RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(der)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not an RSA public key: " + e.getMessage(), e);
        }
    }

    /** {modulus, publicExponent}, each as BigInteger.toByteArray(). */
    public byte[][] getKeyData() {
        return new byte[][] {key.getModulus().toByteArray(), key.getPublicExponent().toByteArray()};
    }

    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        if ("RSAPublicKey".equals(format)) {
            return getKeyData();
        }
        if ("RSAPublicKeyBER".equals(format)) {
            return new byte[][] {key.getEncoded()};
        }
        throw new JSAFE_UnimplementedException("key data format " + format);
    }

    RSAPublicKey getKey() {
        return key;
    }

    static BigInteger toInt(byte[] b) {
        return new BigInteger(1, b);
    }
}
