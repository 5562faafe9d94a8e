package com.zalmerix.tls.provider;

import java.security.NoSuchAlgorithmException;

/**
 * Create and manage key agreement objects for for the tls.  It defines the
 * method needed to create key agreement objects for the tls engine.
 */
public abstract class TLSKeyAgreement {

    /**
     * Creates an instance of TLSKeyAgreement for the given algorithm.
     */
    public static final TLSKeyAgreement getInstance(String keyAgreementName) throws
        NoSuchAlgorithmException
    {
        // Both Error and Exception are caught, so a null name or a missing class ends as
        // NoSuchAlgorithmException.
        try
        {
            // DiffieHellman and DH select the same agreement; only ECDH selects the elliptic-curve
            // one.
            if ( keyAgreementName.equalsIgnoreCase( "DiffieHellman") ||
                 keyAgreementName.equalsIgnoreCase( "DH") )
            {
                return new com.zalmerix.tls.provider.keyagreement.DhKeyAgreement();
            }
            else if ( keyAgreementName.equalsIgnoreCase( "ECDH") )
            {
                return new com.zalmerix.tls.provider.keyagreement.EcdhKeyAgreement();
            }
        }
        catch (Error ignore) { }
        catch (Exception ignore) { }
        // The name is followed directly by the localized text, with no space added here.
        throw new NoSuchAlgorithmException(keyAgreementName +
            com.zalmerix.locale.Resources.getMessage("66"));
    }

    /**
     * initialize the key agreement using the keys.
     */
    public abstract void init(java.security.Key p_key, java.security.SecureRandom p_random )
        throws java.security.InvalidKeyException;


    /**
     * Execute the doPhase to get the public key to pass to the other side.
     */
    public abstract java.security.Key doPhase(java.security.Key p_key, boolean p_lastPhase)
        throws java.security.InvalidKeyException, java.lang.IllegalStateException;

    /**
     * generate the shared secret from the recieved public key.
     */
    public abstract byte[] generateSecret()
        throws java.lang.IllegalStateException;

    /**
     * Returns the name of the key agreement algorithm.
     */
    public abstract String getAlgorithm();
}
