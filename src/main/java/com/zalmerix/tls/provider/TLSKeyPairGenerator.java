package com.zalmerix.tls.provider;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.keygen.JsafeRsaKeyPairGenerator;
import com.zalmerix.tls.provider.keys.DhParams;
import com.zalmerix.tls.provider.keys.RsaKeyParams;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Base for key pair generators. Each subclass overrides the initialize variant for its parameter
 * type and inherits throwing versions of the others.
 */
public abstract class TLSKeyPairGenerator
{
    /**
     * Creates an instance of TLSKeyPairGenerator for the given key algorithm.
     */
    public static TLSKeyPairGenerator getInstance(String keyAlgorithmName)
        throws NoSuchAlgorithmException
    {
        // Only NoClassDefFoundError and ClassNotFoundException are converted; a null name throws
        // NullPointerException to the caller.
        try
        {
            if ( keyAlgorithmName.equalsIgnoreCase("DH") ||
                 keyAlgorithmName.equalsIgnoreCase("DiffieHellman") )
            {
                return new com.zalmerix.tls.provider.keygen.DhKeyPairGenerator();
            }
            else if ( keyAlgorithmName.equalsIgnoreCase("RSA") ||
                      keyAlgorithmName.equalsIgnoreCase("RSA_EXPORT") )
            {
                // RSA_EXPORT uses the same generator as RSA. JsafeRsaKeyPairGenerator is tried
                // only when RsaKeyPairGenerator cannot be constructed.
                try
                {
                    return new com.zalmerix.tls.provider.keygen.RsaKeyPairGenerator();
                }
                catch (Throwable e)
                {
                    try
                    {
                        return new JsafeRsaKeyPairGenerator();
                    }
                    catch (Throwable j) { }
                }
            }
            else if ( keyAlgorithmName.equalsIgnoreCase("ECDSA") )
            {
                // Only the name ECDSA selects this generator; EC is not accepted here.
                return new com.zalmerix.tls.provider.keygen.EcKeyPairGenerator();
            }
        }
        catch (NoClassDefFoundError e) { }
        catch (ClassNotFoundException e) { }
        throw new NoSuchAlgorithmException(Resources.getMessage("147"));
    }

    /**
     * Initializes the key pair generator using the specified key parameters
     * and a source of randomness.
     *
     * @param p_param the key generation parameters.
     * @param p_random the random bit source to use during key generation.
     */
    public void initialize(DhParams p_param, SecureRandom p_random)
        throws IllegalStateException
    {
        // This default applies to generators that do not take DH parameters.
        throw new IllegalStateException(Resources.getMessage("147"));
    }

    /**
     * Initializes the key pair generator using the specified key parameters
     * and a source of randomness.
     *
     * @param p_param the key generation parameters.
     * @param p_random the random bit source to use during key generation.
     */
    public void initialize(RsaKeyParams p_param, SecureRandom p_random)
        throws IllegalStateException
    {
        throw new IllegalStateException(Resources.getMessage("146"));
    }

    /**
     * Initializes the key pair generator using the specified key parameters
     * and a source of randomness.
     *
     * @param p_param the key generation parameters.
     * @param p_random the random bit source to use during key generation.
     */
    public void initialize(int p_param, SecureRandom p_random)
        throws IllegalStateException
    {
        throw new IllegalStateException(Resources.getMessage("143"));
    }

    /**
     * generate a key.
     */
    public abstract KeyPair generateKeyPair();
}
