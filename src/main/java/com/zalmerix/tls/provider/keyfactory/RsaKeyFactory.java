/*
 * Creates RSA key wrappers. Private keys are decoded by the inherited PKCS#8 or PKCS#1 decoders
 * into an RSAPrivateCrtKeySpec whose eight components fill an RsaPrivateKeyWrapper; unknown
 * encodings and parse failures give null. Encoded public keys are parsed by the "RSAKEYFAC"
 * transform, which is reconfigured before each use, while a modulus and exponent pair is wrapped
 * directly.
 */
package com.zalmerix.tls.provider.keyfactory;

import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.TLSKeyFactory;
import com.zalmerix.tls.provider.keys.RsaPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.RsaPublicKeyWrapper;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * Key factory for RSA keys using the Zalmerix crypto transform for public key decoding.
 */
public final class RsaKeyFactory extends TLSKeyFactory
{
    // MEMBER VARIABLES ======================================================

    private CryptoTransform transform;

    // CONSTRUCTOR ===========================================================

    public RsaKeyFactory()
    {
        transform = (CryptoTransform) CryptoManager.getInstance(
            CryptoTransform.TYPE, "RSAKEYFAC");
    }

    // ABSTRACT METHODS ======================================================

    public PrivateKey generatePrivate(final byte[] bRawKey,
        final String szEncoding)
    {
        try
        {
            RSAPrivateCrtKeySpec oKeySpec;
            // A null encoding is read as PKCS#8.
            if ((szEncoding == null) || (szEncoding.equals("pkcs8")))
            {
                oKeySpec = decodePkcs8RSA(bRawKey);
            }
            else if (szEncoding.equals("rsa_pkcs1"))
            {
                oKeySpec = decodePkcs1RSA(bRawKey);
            }
            else
            {
                return null;
            }

            return new RsaPrivateKeyWrapper(
                oKeySpec.getModulus(),
                oKeySpec.getPublicExponent(),
                oKeySpec.getPrivateExponent(),
                oKeySpec.getPrimeP(),
                oKeySpec.getPrimeQ(),
                oKeySpec.getPrimeExponentP(),
                oKeySpec.getPrimeExponentQ(),
                oKeySpec.getCrtCoefficient());
        }
        catch (CertificateParsingException cpe)
        {
            // Parse failures from either decoder are reported as null, like an unknown encoding.
            return null;
        }
    }

    /**
     * Filled on first use by the lookup inside generatePublic and reused afterwards.
     */
    static Class rsaPublicKeyClass;
    public PublicKey generatePublic(final byte[] bRawKey,
        final String szEncoding)
    {
        // Mode 5 with only the public key class, whereas the EC factory also passes a curve; the
        // encoding name is not consulted.
        transform.init(
            5,
            new Object[]
            {
                rsaPublicKeyClass == null ?
                    (rsaPublicKeyClass = loadClass("com.zalmerix.ecc.rsa.RSAPublicKey")) :
                    rsaPublicKeyClass
            },
            null);

        // Cast to RSAPublicKey, so a transform result of any other type raises ClassCastException.
        RSAPublicKey oKey = (RSAPublicKey)transform.transformToObject(
            bRawKey, 0, bRawKey.length, true);

        return new RsaPublicKeyWrapper(oKey);
    }

    public PublicKey generatePublic(final BigInteger oModulus,
        final BigInteger oExponent)
    {
        return new RsaPublicKeyWrapper(oModulus, oExponent);
    }


    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so the lazy lookup needs no
     * checked-exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
