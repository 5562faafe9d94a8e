// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback: RSA key-pair generation, handed on to the JDK's KeyPairGenerator.
// Written from the callers.
package COM.rsa.jsafe;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

/** Generates RSA key pairs: getInstance, generateInit, generate, then the two keys. */
public class JSAFE_KeyPair {

    private KeyPairGenerator generator;
    private JSAFE_PublicKey publicKey;
    private JSAFE_PrivateKey privateKey;

    private JSAFE_KeyPair() {
    }

    /** Algorithm "RSA" on device "Java". */
    public static JSAFE_KeyPair getInstance(String algorithm, String device)
        throws JSAFE_UnimplementedException {
        if (!"Java".equals(device) || !"RSA".equals(algorithm)) {
            throw new JSAFE_UnimplementedException(algorithm + " on device " + device);
        }
        return new JSAFE_KeyPair();
    }

    /**
     * params is not used for RSA; keyParams is {modulus size in bits, public exponent}.
     */
    public void generateInit(Object params, int[] keyParams, SecureRandom random)
        throws JSAFE_InvalidParameterException {
        if (keyParams == null || keyParams.length != 2) {
            throw new JSAFE_InvalidParameterException("RSA needs {key size, public exponent}");
        }
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            RSAKeyGenParameterSpec spec =
                new RSAKeyGenParameterSpec(keyParams[0], BigInteger.valueOf(keyParams[1]));
            if (random == null) {
                kpg.initialize(spec);
            } else {
                kpg.initialize(spec, random);
            }
            generator = kpg;
        } catch (Exception e) {
            throw new JSAFE_InvalidParameterException(e.getMessage());
        }
    }

    public void generate() throws JSAFE_InvalidUseException {
        if (generator == null) {
            throw new JSAFE_InvalidUseException("generateInit was not called");
        }
        KeyPair kp = generator.generateKeyPair();
        publicKey = new JSAFE_PublicKey((RSAPublicKey) kp.getPublic());
        privateKey = new JSAFE_PrivateKey((RSAPrivateKey) kp.getPrivate());
    }

    /** The public key of the last generate(), or null before it. */
    public JSAFE_PublicKey getPublicKey() {
        return publicKey;
    }

    /** The private key of the last generate(), or null before it. */
    public JSAFE_PrivateKey getPrivateKey() {
        return privateKey;
    }
}
