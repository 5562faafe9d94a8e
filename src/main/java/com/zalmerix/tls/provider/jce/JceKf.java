/*
 * Adapts a java.security.KeyFactory, supplied through setUnderlyingObject, to the library's
 * KeyFactory interface; it turns key specs into keys and keys into EC specs. Conversion failures
 * come back as null instead of exceptions, so callers must check the result. On a "1.3" Java
 * specification version, RSA CRT private specs go through ECCpresso_RSAKeyFactory and are re-read
 * from their encoding.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.kf.ECCpresso_RSAKeyFactory;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * Class that creates a wrapper around the JCE KeyFactory API
 */
public class JceKf implements CryptoWrapper, KeyFactory
{
    // Private key encoding types
    public static final String ENC_PKCS8 = "pkcs8";
    public static final String ENC_DSA_PKCS8 = "dsa_pkcs8";
    public static final String ENC_RSA_PKCS1 = "rsa_pkcs1";
    public static final String ENC_DSA_OPENSSL_DER = "dsa_openssl_asn1";

    // ECC key encoding types
    public static final String ENC_ECC_RAW = "ecc_raw";
    public static final String ENC_ECC_SEC1 = "ecc_sec1";

    /**
     * Filled from the wrapped factory's algorithm name when setUnderlyingObject runs.
     */
    private String alg;
    protected java.security.KeyFactory jcaKF;

    private JceKf( java.security.KeyFactory jcaKF, String alg )
    {
        this.jcaKF = jcaKF;
        this.alg = alg;
    }

    public JceKf(){}

    public void setUnderlyingObject( Object obj )
    {
        jcaKF = (java.security.KeyFactory) obj;
        alg = jcaKF.getAlgorithm();
    }

    public PrivateKey createPrivateKey( KeySpec keySpec )
    {
        try
        {
            String jdkVersion = System.getProperties().getProperty("java.specification.version");

            // This is an exact string match: only the specification version "1.3" takes the
            // detour, so "1.4" or "17" go straight to generatePrivate.
            boolean useWorkAround = (jdkVersion.equals("1.3"));

            if( useWorkAround && keySpec instanceof RSAPrivateCrtKeySpec )
            {
                // The key built by ECCpresso_RSAKeyFactory is encoded and re-imported as PKCS#8,
                // so the JCE factory parses bytes instead of the CRT spec.
                byte[] key = new ECCpresso_RSAKeyFactory().createPrivateKey( keySpec ).getEncoded();
                PKCS8EncodedKeySpec rsa = new PKCS8EncodedKeySpec( key );
                return jcaKF.generatePrivate( rsa );
            }
            else
            {
                return jcaKF.generatePrivate( keySpec );
            }
        }
        catch( InvalidKeySpecException e )
        {
            // Any spec the factory rejects yields null.
            return null;
        }
    }

    public PublicKey createPublicKey( KeySpec keySpec )
    {
        try
        {
            return jcaKF.generatePublic( keySpec );
        }
        catch( InvalidKeySpecException e )
        {
            return null;
        }
    }

    public PublicKey createPublicKey(BigInteger n, BigInteger e)
    {
        try
        {
            // n is the modulus and e the public exponent; a rejected pair yields null.
            return jcaKF.generatePublic(new RSAPublicKeySpec(n, e));
        }
        catch( InvalidKeySpecException ex )
        {
            return null;
        }
    }

    public KeySpec getKeySpec( Key key )
    {
        try 
        {
            // Only EC spec classes are requested: ECPublicKeySpec for public keys and
            // ECPrivateKeySpec for anything else. A key the factory cannot express that way
            // returns null.
            if (key instanceof PublicKey) 
            {
                return jcaKF.getKeySpec(key, ECPublicKeySpec.class);
            }
            else
            {
                return jcaKF.getKeySpec(key, ECPrivateKeySpec.class);
            }
        }
        catch( InvalidKeySpecException e ) 
        {
            return null;
        }
    }

}
