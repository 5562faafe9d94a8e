// Stand-in for the outside crypto library COM.rsa.jsafe (in no registry), called by the older engine's
// Jsafe* classes as a fallback: RSA signatures with PKCS#1 v1.5 block type 1 padding, handed on
// to the JDK's java.security.Signature. Written from the callers.
package COM.rsa.jsafe;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.security.Signature;

/**
 * A signature "digest/RSA/PKCS1Block01Pad", digest one of MD2, MD5, SHA1 or NoDigest (the data,
 * e.g. TLS's MD5+SHA-1 hashes, is padded and signed as it is). The data of an operation is
 * collected and handed to the JDK at signFinal/verifyFinal, so a clone carries it on.
 */
public class JSAFE_Signature implements Cloneable {

    private final String jdkAlgorithm;
    private JSAFE_PrivateKey signKey;
    private SecureRandom random;
    private JSAFE_PublicKey verifyKey;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    private JSAFE_Signature(String jdkAlgorithm) {
        this.jdkAlgorithm = jdkAlgorithm;
    }

    public static JSAFE_Signature getInstance(String transformation, String device)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (!"Java".equals(device)) {
            throw new JSAFE_UnimplementedException("device " + device);
        }
        String[] parts = transformation.split("/");
        if (parts.length != 3 || !parts[1].equals("RSA")) {
            throw new JSAFE_UnimplementedException("signature " + transformation);
        }
        if (!parts[2].equals("PKCS1Block01Pad")) {
            throw new JSAFE_InvalidParameterException("padding " + parts[2]);
        }
        String digest;
        if (parts[0].equals("NoDigest")) {
            digest = "NONE";
        } else if (parts[0].equals("MD2") || parts[0].equals("MD5") || parts[0].equals("SHA1")) {
            digest = parts[0];
        } else {
            throw new JSAFE_UnimplementedException("digest " + parts[0]);
        }
        try {
            Signature.getInstance(digest + "withRSA");
        } catch (Exception e) {
            throw new JSAFE_UnimplementedException(e.getMessage());
        }
        return new JSAFE_Signature(digest + "withRSA");
    }

    public void signInit(JSAFE_PrivateKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null || key.getKey() == null) {
            throw new JSAFE_InvalidKeyException("no RSA private key");
        }
        signKey = key;
        verifyKey = null;
        this.random = random;
        data.reset();
    }

    public void verifyInit(JSAFE_PublicKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null) {
            throw new JSAFE_InvalidKeyException("no RSA public key");
        }
        verifyKey = key;
        signKey = null;
        data.reset();
    }

    public void signUpdate(byte[] buf, int off, int len) throws JSAFE_InvalidUseException {
        if (signKey == null) {
            throw new JSAFE_InvalidUseException("not initialised for signing");
        }
        data.write(buf, off, len);
    }

    public void verifyUpdate(byte[] buf, int off, int len) throws JSAFE_InvalidUseException {
        if (verifyKey == null) {
            throw new JSAFE_InvalidUseException("not initialised for verifying");
        }
        data.write(buf, off, len);
    }

    /** Signs the data given since init (or the last final), and starts anew. */
    public byte[] signFinal() throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {
        if (signKey == null) {
            throw new JSAFE_InvalidUseException("not initialised for signing");
        }
        try {
            Signature s = Signature.getInstance(jdkAlgorithm);
            if (random == null) {
                s.initSign(signKey.getKey());
            } else {
                s.initSign(signKey.getKey(), random);
            }
            s.update(data.toByteArray());
            return s.sign();
        } catch (Exception e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } finally {
            data.reset();
        }
    }

    /** Whether sig[off..off+len) signs the data given since init (or the last final). */
    public boolean verifyFinal(byte[] sig, int off, int len)
        throws JSAFE_InvalidUseException, JSAFE_InvalidKeyException {
        if (verifyKey == null) {
            throw new JSAFE_InvalidUseException("not initialised for verifying");
        }
        try {
            Signature s = Signature.getInstance(jdkAlgorithm);
            s.initVerify(verifyKey.getKey());
            s.update(data.toByteArray());
            return s.verify(sig, off, len);
        } catch (java.security.SignatureException e) {
            return false;
        } catch (Exception e) {
            throw new JSAFE_InvalidKeyException(e.getMessage());
        } finally {
            data.reset();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        JSAFE_Signature copy = (JSAFE_Signature) super.clone();
        copy.data = new ByteArrayOutputStream();
        copy.data.write(data.toByteArray(), 0, data.size());
        return copy;
    }
}
