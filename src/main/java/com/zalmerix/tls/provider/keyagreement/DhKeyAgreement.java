package com.zalmerix.tls.provider.keyagreement;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.TLSKeyAgreement;
import com.zalmerix.tls.provider.keys.DhPrivateKeyImpl;
import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

/**
 * This class implements the Diffie-Hellman key agreement protocol between
 * 2 parties.
 */

public final class DhKeyAgreement extends TLSKeyAgreement
{
    // MEMBER VARIABLES ======================================================

    /**
     * Prime modulus and generator for the Diffie-Hellman key agreement.
     */
    private byte[] modulus, base, privateValue;

    /**
     * Holds the agreement state from doPhase until generateSecret.
     */
    private CryptoTransform transform;
    private SecureRandom random;

    // CONSTRUCTOR ===========================================================

    public DhKeyAgreement()
        throws ClassNotFoundException
    {
        super();
        transform = (CryptoTransform) CryptoManager.getInstance(
            CryptoTransform.TYPE, "DH");
    }

    // ======================================================================

    /**
     * Does the actual initialization of the key agreement class.
     *
     * @param key The local key.  For Diffie-Hellman, should be DHPrivateKey
     *        containing the parameters.
     * @param random A source of SecureRandom.
     * @throws InvalidKeyException If the initialization key is invalid.
     */
    public void init(final Key key, final SecureRandom random)
        throws InvalidKeyException
    {
        if (key instanceof DhPrivateKeyImpl)
        {
            // BigInteger.toByteArray gives two's complement and may add a leading zero byte when
            // the top bit is set.
            modulus = ((DhPrivateKeyImpl)key).getPrime().toByteArray();
            base = ((DhPrivateKeyImpl)key).getGenerator().toByteArray();
            privateValue = ((DhPrivateKeyImpl)key).getPrivateValue().toByteArray();
            // Modulus, base, private value and random are all kept for doPhase; init must precede it.
            this.random = random;
        }
        else
        {
            // not a Diffie-Hellman private key
            throw new InvalidKeyException(
                Resources.getMessage("93"));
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
        byte[] results;
        
        // Valid only after doPhase; the transform returns the secret computed from the stored
        // parameters.
        results = transform.transform(null, 0, 0, true);
        
        // strip a leading zero byte from the secret

        if (results[0] == (byte)0)
        {
            byte[] altResults = new byte[results.length - 1];

            System.arraycopy(
                results, 1, altResults, 0, altResults.length);

            return altResults;
        }

        return results;
    }

    /**
     * Applies this party's secret to a public key.
     *
     * @param key The public key to look at when applying this secret,
     *        DHPublic.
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
        byte[] publicKey;
        // Only two-party agreement is supported, so any intermediate phase is rejected.
        if (lastPhase == false)
        {
            throw new IllegalStateException(
                Resources.getMessage("68"));
        }
        else if (key instanceof DhPublicKeyImpl)
        {
            // The peer value may also carry a leading sign byte from toByteArray.
            publicKey = ((DhPublicKeyImpl)key).getPublicValue().toByteArray();
            // Mode 6 takes modulus, peer public value and own private value in that order; init
            // must have set modulus and private value.
            transform.init(
                6,
                new Object[] { modulus, publicKey, privateValue },
                random);
            return null;
        }
        else
        {
            // not a Diffie-Hellman public key
            throw new InvalidKeyException(
                Resources.getMessage("93"));
        }
    }
    
    // ABSTRACT METHODS ======================================================

    public String getAlgorithm()
    {
        return "DH";
    }

}
