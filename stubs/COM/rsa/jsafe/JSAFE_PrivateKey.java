// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback: an RSA private key, held as a JDK key. Written from the callers.
package COM.rsa.jsafe;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

/**
 * An RSA private key. Key data: format "RSAPrivateKey" (also getKeyData()) is {modulus,
 * privateExponent}; "RSAPrivateKeyBER" is {PKCS#8 DER}. setKeyData takes either {modulus,
 * privateExponent} or the CRT form {modulus, publicExponent, privateExponent, primeP, primeQ,
 * primeExponentP, primeExponentQ, crtCoefficient}.
 */
public class JSAFE_PrivateKey {

    private RSAPrivateKey key;

    JSAFE_PrivateKey(RSAPrivateKey key) {
        this.key = key;
    }

    /** An empty key of the algorithm ("RSA"), to be filled by setKeyData; device "Java" only. */
    public static JSAFE_PrivateKey getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException {
        if (!"Java".equals(device) || !"RSA".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm + " on device " + device);
        }
        return new JSAFE_PrivateKey(null);
    }

    /** Reads a PKCS#8 PrivateKeyInfo starting at offset; device "Java" only. */
    public static JSAFE_PrivateKey getInstance(byte[] keyBER, int offset, String device)
        throws JSAFE_UnimplementedException {
        if (!"Java".equals(device)) {
            throw new JSAFE_UnimplementedException("device " + device);
        }
        try {
            byte[] der = Arrays.copyOfRange(keyBER, offset, keyBER.length);
            return new JSAFE_PrivateKey((RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(der)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not an RSA private key: " + e.getMessage(), e);
        }
    }

    public void setKeyData(byte[][] data) throws JSAFE_InvalidKeyException {
        KeySpec spec;
        if (data != null && data.length == 2) {
            spec = new RSAPrivateKeySpec(JSAFE_PublicKey.toInt(data[0]), JSAFE_PublicKey.toInt(data[1]));
        } else if (data != null && data.length == 8) {
            spec = new RSAPrivateCrtKeySpec(JSAFE_PublicKey.toInt(data[0]), JSAFE_PublicKey.toInt(data[1]),
                JSAFE_PublicKey.toInt(data[2]), JSAFE_PublicKey.toInt(data[3]), JSAFE_PublicKey.toInt(data[4]),
                JSAFE_PublicKey.toInt(data[5]), JSAFE_PublicKey.toInt(data[6]), JSAFE_PublicKey.toInt(data[7]));
        } else {
            throw new JSAFE_InvalidKeyException("RSA key data needs 2 or 8 elements");
        }
        try {
            key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (Exception e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        }
    }

    /** {modulus, privateExponent}, each as BigInteger.toByteArray(). */
    public byte[][] getKeyData() {
        return new byte[][] {key.getModulus().toByteArray(), key.getPrivateExponent().toByteArray()};
    }

    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        if ("RSAPrivateKey".equals(format)) {
            return getKeyData();
        }
        if ("RSAPrivateKeyBER".equals(format)) {
            return new byte[][] {key.getEncoded()};
        }
        throw new JSAFE_UnimplementedException("key data format " + format);
    }

    RSAPrivateKey getKey() {
        return key;
    }
}
