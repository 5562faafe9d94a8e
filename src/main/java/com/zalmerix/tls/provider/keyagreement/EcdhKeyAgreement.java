package com.zalmerix.tls.provider.keyagreement;

import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.TLSKeyAgreement;
import com.zalmerix.tls.provider.keys.EcPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

/**
 * This class implements the Diffie-Hellman key agreement protocol using
 * elliptic curve cryptography.
 */

public final class EcdhKeyAgreement extends TLSKeyAgreement
{
    // MEMBER VARIABLES ======================================================

    CryptoTransform transform;
    /**
     * Set by init; doPhase uses it, so init must come first.
     */
    ECPrivateKey privateKey;
    SecureRandom random;

    // CONSTRUCTOR ===========================================================

    public EcdhKeyAgreement()
        throws ClassNotFoundException
    {
        super();
        // The transform holds the agreement state between doPhase and generateSecret, so one
        // instance serves one agreement at a time.
        transform = (CryptoTransform) CryptoManager.getInstance(
            CryptoTransform.TYPE, "ECDH");
    }

    // ======================================================================

    /**
     * Does the actual initialization of the key agreement class.
     *
     * @param key The local key.  For EC Diffie-Hellman, should be ECPrivate.
     * @param random A source of SecureRandom.
     * @throws InvalidKeyException If the initialization key is invalid.
     */
    public void init(final Key key, final SecureRandom random)
        throws InvalidKeyException
    {
        if (key instanceof EcPrivateKeyWrapper)
        {
            privateKey = ((EcPrivateKeyWrapper)key).getSpec();
            // The random source is kept for doPhase, which passes it to the transform.
            this.random = random;
        }
        else
        {
            // not an EC private key
            throw new InvalidKeyException(
                Resources.getMessage("96"));
        }
    }

    /**
     * Generates the shared secret and returns it as a byte array.
     *
     * @return The shared secret.
     * @throws IllegalStateException If the key agreement is not complete.
     */
    public byte[] generateSecret() throws IllegalStateException
    {
        // Asks the transform for 20 bytes of output; valid only after doPhase has initialised the
        // transform.
        return transform.transform(null, 0, 20, true);
    }

    /**
     * Applies this party's secret to a public key.
     *
     * @param key The public key to look at when applying this secret,
     *        ECPublic.
     * @param lastPhase Must be <code>true</code>.  This algorithm is limited
     *        to two party agreements.
     * @return Always <code>null</code>.
     * @throws IllegalStateException If the <code>lastPhase</code> flag was
     *        not <code>true</code>.
     * @throws InvalidKeyException If the appropriate public key can't be
     *        extracted from the given key.
     */
    public Key doPhase(final Key key, final boolean lastPhase)
        throws IllegalStateException, InvalidKeyException
    {
        ECPublicKeySpec publicKey;
        // Only two-party agreement is supported, so any intermediate phase is rejected.
        if (lastPhase == false)
        {
            throw new IllegalStateException(
                Resources.getMessage("70"));
        }
        else if (key instanceof EcPublicKeyWrapper)
        {
            publicKey = ((EcPublicKeyWrapper)key).getSpec();
            // Mode 7 pairs the stored private key with the peer's public key spec; if init was
            // skipped the private key is null.
            transform.init(
                7,
                new Object[] { privateKey, publicKey },
                random);
            return null;
        }
        else
        {
            // not an EC public key
            throw new InvalidKeyException(
                Resources.getMessage("95"));
        }
    }
    
    // ABSTRACT METHODS ======================================================

    public String getAlgorithm()
    {
        return "ECDH";
    }
}
