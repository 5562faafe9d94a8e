package com.zalmerix.tls.provider.sig;

import COM.rsa.jsafe.JSAFE_InvalidParameterException;
import COM.rsa.jsafe.JSAFE_Signature;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.keyfactory.JsafeRsaKeyFactory;
import com.zalmerix.tls.provider.keys.JsafeRsaPrivateKey;
import com.zalmerix.tls.provider.keys.JsafeRsaPublicKey;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The signature service for an RSA algorithm
 * based on the JSAFE library.
 *
 */
public final class JsafeSignature
    extends SignatureSpiBase
    implements Cloneable {
    private JSAFE_Signature signature;
    private boolean signing;
    private int digestType;

    //
    // constructors
    //

    private JsafeSignature (JSAFE_Signature signature, boolean signing) {
        this.digestType = 0;
        this.signature = signature;
        this.signing = signing;
    }
    /**
     * The constructor of the java.security.Signature SPI interface to
     * construct an RSA service provider.
     */
    public JsafeSignature () {
        this.digestType = 0;
        try {
            JSAFE_Signature.getInstance ("NoDigest/RSA/PKCS1Block01Pad", "Java");
        }
        catch (JSAFE_UnimplementedException e) {
            // ignored: the instance is only requested, not kept
        }
        catch (JSAFE_InvalidParameterException e) {
            // ignored: the instance is only requested, not kept
        }
    }

    /**
     * The constructor of the java.security.Signature SPI interface to
     * construct an RSA service provider based on the algorithm name.
     *
     * @param algorithm      The name of the algorithm for signature.
     */
    public JsafeSignature (String algorithm) {
        this.digestType = 0;
        try {
            JSAFE_Signature.getInstance ("NoDigest/RSA/PKCS1Block01Pad", "Java");
        }
        catch (JSAFE_UnimplementedException e) {
            // ignored: the instance is only requested, not kept
        }
        catch (JSAFE_InvalidParameterException e) {
            // ignored: the instance is only requested, not kept
        }
        if ((algorithm.indexOf ("MD5")) >= 0) {
            digestType = 1;
        }
        else if ((algorithm.indexOf ("SHA")) >= 0) {
            digestType = 2;
        }
        else if ((algorithm.indexOf ("MD2")) >= 0) {
            digestType = 3;
        }
        signing = true;
    }

    /**
     * Initialise the RSA object for signing with the specified private
     * key. Signing uses the digest named in the algorithm, or no digest if
     * the algorithm names none.
     *
     * @param key        The private key to associate with the signature engine.
     * @param random     The random number generator to be used.
     * @exception InvalidKeyException in the event key is not a valid
     * RSA private key.
     */
    public void initSign (PrivateKey key, SecureRandom random)
    throws InvalidKeyException {
        try {
            JsafeRsaPrivateKey privateKey;
            if (key instanceof JsafeRsaPrivateKey) {
                privateKey = (JsafeRsaPrivateKey) key;
            }
            else if (key instanceof RSAPrivateKey ) {
                privateKey = (JsafeRsaPrivateKey) (new JsafeRsaKeyFactory()).generatePrivate(((RSAPrivateKey) key).getEncoded(), null);
            }
            else {
                throw new InvalidKeyException (Resources.getMessage ("97"));
            }

            switch (digestType) {
                case 1:
                    signature = JSAFE_Signature.getInstance ("MD5/RSA/PKCS1Block01Pad", "Java");
                    break;
                case 2:
                    signature = JSAFE_Signature.getInstance ("SHA1/RSA/PKCS1Block01Pad", "Java");
                    break;
                case 3:
                    signature = JSAFE_Signature.getInstance ("MD2/RSA/PKCS1Block01Pad", "Java");
                    break;
                default:
                    signature = JSAFE_Signature.getInstance ("NoDigest/RSA/PKCS1Block01Pad", "Java");
                    break;
            }
            signature.signInit (privateKey.getJsafeKey(), random);
            signing = true;
        } catch (Exception e) {
            throw new InvalidKeyException (e.getMessage());
        }
    }

    /**
     * Initialise the RSA object for verifying with the specified public
     * key.
     *
     * @param key        The public key to associate with the signature engine.
     * @exception InvalidKeyException in the event key is not a valid
     * RSA public key.
     */
    public void initVerify (PublicKey key)
    throws InvalidKeyException {
        try {
            JsafeRsaPublicKey publicKey;
            if (key instanceof JsafeRsaPublicKey) {
                publicKey = (JsafeRsaPublicKey) key;
            }
            else if (key instanceof RSAPublicKey ) {
                publicKey = new JsafeRsaPublicKey (((RSAPublicKey) key).getModulus(),
                    ((RSAPublicKey) key).getPublicExponent());
            }
            else {
                throw new InvalidKeyException (Resources.getMessage ("97"));
            }

            switch (digestType) {
                case 1:
                    signature = JSAFE_Signature.getInstance ("MD5/RSA/PKCS1Block01Pad", "Java");
                    break;
                case 2:
                    signature = JSAFE_Signature.getInstance ("SHA1/RSA/PKCS1Block01Pad", "Java");
                    break;
                case 3:
                    signature = JSAFE_Signature.getInstance ("MD2/RSA/PKCS1Block01Pad", "Java");
                    break;
                default:
                    signature = JSAFE_Signature.getInstance ("NoDigest/RSA/PKCS1Block01Pad", "Java");
                    break;
            }
            signature.verifyInit (publicKey.getJsafeKey(), null);
            signing = false;
        } catch (Exception e) {
            throw new InvalidKeyException (e.getMessage());
        }
    }

    /**
     * Sign the input data.
     *
     * @return A byte array that contains the RSA signature for the input data.
     * @exception SignatureException in the event signing fails.
     */
    public byte[] sign ()
    throws SignatureException {
        try {
            return signature.signFinal ();
        } catch (Exception e) {
            throw new SignatureException (e.getMessage());
        }
    }

    /**
     * Verify the signed data.
     *
     * @param sig        The array of bytes containing the signature to verify.
     * @return true if the signature is verified, false otherwise.
     * @exception SignatureException in the event verification fails.
     */
    public boolean verify (byte[] sig)
    throws SignatureException {
        try {
            return signature.verifyFinal (sig, 0, sig.length);
        } catch (Exception e) {
            throw new SignatureException (e.getMessage());
        }
    }

    /**
     * Adds the specified byte to the data to be signed or verified.
     *
     * @param data       The byte to add.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte data)
    throws SignatureException {
        update (new byte[] {data});
    }

    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf    The array of bytes holding the input signature block.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf)
    throws SignatureException {
        update (buf, 0, buf.length);
    }

    /**
     * Adds the specified input block to the internal working
     * buffers for later processing.
     *
     * @param buf        The array of bytes holding the input signature block.
     * @param offset     The offset in the input signature data to start.
     * @param len        The length in bytes to be added to the working buffers.
     * @exception SignatureException if the data cannot be processed.
     */
    public void update (byte[] buf, int offset, int len)
    throws SignatureException {
        try {
            if (signing) {
                signature.signUpdate (buf, offset, len);
            }
            else {
                signature.verifyUpdate (buf, offset, len);
            }
        } catch (Exception e) {
            throw new SignatureException (e.getMessage());
        }
    }

    public String toString () {
        return "";
    }

    /**
     * Answer a copy of this signature with a clone of the underlying
     * JSAFE signature object.
     */
    public Object clone ()
    throws CloneNotSupportedException {
        return new JsafeSignature ((JSAFE_Signature) signature.clone(), signing);
    }
}
