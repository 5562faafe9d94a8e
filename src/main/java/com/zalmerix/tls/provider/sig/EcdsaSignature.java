package com.zalmerix.tls.provider.sig;

import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.SignatureSpiBase;
import com.zalmerix.tls.provider.keys.EcPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * The signature service interface for an EC-DSA algorithm.
 *
 */
public final class EcdsaSignature
    extends SignatureSpiBase {
    /** the crypto transform engine for ECDSA */
    CryptoTransform engine;
    /** the 20-byte digest to be signed or verified */
    byte[] digest;

    //
    // constructors
    //

    public EcdsaSignature ()
    throws ClassNotFoundException {
        this.engine = (CryptoTransform) CryptoManager.getInstance (CryptoTransform.TYPE,"ECDSA");
    }

    /**
     * Initialise the EC-DSA object for signing with the specified private
     * key.
     *
     * @param key        The private key to associate with the signature engine.
     * @param random     The random number generator to be used.
     * @exception InvalidKeyException in the event key is not a valid
     * EC private key.
     */
    public void initSign (PrivateKey key, SecureRandom random)
    throws InvalidKeyException {
        ECPrivateKey k;

        if (key instanceof EcPrivateKeyWrapper) {
            k = ((EcPrivateKeyWrapper) key).getSpec();
        }
        else if (key instanceof ECPrivateKey) {
            k = (ECPrivateKey) key;
        }
        else {
            throw new InvalidKeyException (Resources.getMessage ("96"));
        }
        engine = precomputedHashEngine();
        engine.init(
            1,
            new Object[] {k},
            random
        );
    }

    /**
     * Initialise the EC-DSA object for verifying with the specified public
     * key.
     *
     * @param key       The public key to associate with the signature engine.
     * @exception InvalidKeyException in the event key is not a valid
     * EC public key.
     */
    public void initVerify (PublicKey key)
    throws InvalidKeyException {
        ECPublicKey k;
        if (key instanceof  EcPublicKeyWrapper) {
            k = ((EcPublicKeyWrapper) key).getSpec();
        }
        else if (key instanceof ECPublicKey) {
            k = (ECPublicKey) key;
        }
        else {
            throw new InvalidKeyException (Resources.getMessage ("80"));
        }

        engine = precomputedHashEngine();
        engine.init(
            2,
            new Object[] {k},
            null
        );
    }


    /**
     * The ECDSA transform on the precomputed digest (hash type 18). It reads the hash type when
     * it is made, so the current hash type is restored right after.
     */
    private static CryptoTransform precomputedHashEngine () {
        int saved = SystemConfig.getConfig().getHashType();
        SystemConfig.getConfig().setHashType(18);
        try {
            return (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE,"ECDSA");
        } finally {
            SystemConfig.getConfig().setHashType(saved);
        }
    }

    /**
     * Sign the stored digest.
     *
     * @return A byte array that contains the signature of the digest.
     * @exception SignatureException in the event signing fails.
     */
    public byte[] sign ()
    throws SignatureException {
        return engine.transform(digest,0,20,true);
    }

    public boolean verify (byte[] signature) throws SignatureException {
        engine.transform(digest,0,digest.length,false);
        return engine.verify(signature,0,signature.length);
    }

    /**
     * Sets the digest from a single byte; fails unless exactly 20 bytes
     * are given.
     *
     * @param data       The byte to add.
     * @exception SignatureException if the length of the digest is not 20.
     */
    public void update (byte data)
    throws SignatureException {
        update (new byte[] {data});
    }

    /**
     * Sets the 20-byte digest to be signed or verified.
     *
     * @param buf    The array of bytes holding the digest.
     * @exception SignatureException if the length of the digest is not 20.
     */
    public void update (byte[] buf)
    throws SignatureException {
        update (buf, 0, buf.length);
    }

    /**
     * Sets the 20-byte digest to be signed or verified.
     *
     * @param buf        The array of bytes holding the digest.
     * @param offset     The offset of the digest in the array.
     * @param len        The length of the digest, which must be 20.
     * @exception SignatureException if the length of the digest is not 20.
     */
    public void update (byte[] buf, int offset, int len)
    throws SignatureException {
        if (len != 20) {
            throw new SignatureException (Resources.getMessage ("74"));
        }
        digest = new byte[20];
        System.arraycopy(buf,offset,digest,0,20);
    }

    public String toString () {
        return "";
    }
}
