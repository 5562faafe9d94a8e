package com.zalmerix.tls.provider;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;

/**
 * Defines key factory class for the tls.  It defines the method needed to
 * create keys for the tls engine.
 */
public abstract class TLSKeyFactory
{

    /**
     * These format names are passed as formatType to generatePrivate and generatePublic.
     */
    public static final String PKCS8_FORMAT = "pkcs8";

    public static final String DSA_PKCS8_FORMAT = "dsa_pkcs8";

    public static final String RSA_PKCS1_FORMAT = "rsa_pkcs1";

    public static final String DSA_OPENSSL_FORMAT = "dsa_openssl_asn1";

    public static final String ECC_RAW_FORMAT = "ecc_raw";

    public static final String ECC_SEC1_FORMAT = "ecc_sec1";

    /**
     * Constructor.
     */
    protected TLSKeyFactory()
    {
    }

    /**
     * Creates an instance of TLSKeyFactory for the provided algorithm
     *
     * @param algorithmName - the key algorithm to use.  e.g. "RSA", "DSA"
     *                        or "EC"
     *
     * @return a TLSKeyFactory object
     */
    public static final TLSKeyFactory getInstance(String algorithmName)
        throws NoSuchAlgorithmException
    {
        // Any Throwable, including one caused by a null name, ends as NoSuchAlgorithmException
        // below.
        try
        {
            // EC, ECDSA and ECDH are matched case-insensitively and all share one factory.
            if ( algorithmName.equalsIgnoreCase("EC") ||
                 algorithmName.equalsIgnoreCase("ECDSA") ||
                 algorithmName.equalsIgnoreCase("ECDH") )
            {
                return new com.zalmerix.tls.provider.keyfactory.EcKeyFactory();
            }
            else if (algorithmName.equalsIgnoreCase("RSA"))
            {
                try
                {
                    return new com.zalmerix.tls.provider.keyfactory.RsaKeyFactory();
                }
                catch (Throwable e)
                {
                    // Tried only when RsaKeyFactory cannot be constructed; a second failure falls
                    // through to the exception.
                    try
                    {
                        return new com.zalmerix.tls.provider.keyfactory.JsafeRsaKeyFactory();
                    }
                    catch (Throwable t) { }
                }

            }
            else if (algorithmName.equalsIgnoreCase("DSA"))
            {
                return new com.zalmerix.tls.provider.keyfactory.DsaKeyFactory();
            }
        }
        catch (Throwable e) { }
        throw new NoSuchAlgorithmException(algorithmName + " " +
            com.zalmerix.locale.Resources.getMessage("84"));
    }


    /**
     * Generates a private key based on the encoded key and format type
     * @param privateKey encoded private key
     * @param formatType format of the encoded key
     * @return PrivateKey
     */
    public abstract PrivateKey generatePrivate(byte[] privateKey, String formatType);

    /**
     * Parse PKCS8 formatted key to create a RSA key spec.
     * @param pkcs8Encoded RSA key in PKCS8 format.
     * @return RSAPrivateCrtKeySpec
     * @throws CertificateParsingException
     */
    protected java.security.spec.RSAPrivateCrtKeySpec decodePkcs8RSA(byte[] pkcs8Encoded )
        throws CertificateParsingException
    {
        // The PKCS8 wrapper is decoded first, and the bytes from getEncoded are then parsed as a
        // PKCS1 RSA key, so both layers must be well formed.
        try
        {
            com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo key = new com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo();
            key.decode( pkcs8Encoded );
            return decodePkcs1RSA( key.getRawKey() );
        }
        catch (com.zalmerix.security.asn1.ASN1ParsingException e)
        {
            // Only the message survives; the ASN.1 exception is not attached as the cause.
            throw new CertificateParsingException( e.getMessage() );
        }
    }

    /**
     * Parse a PKCS1 formatted key to create a RSA key spec.
     * @param pkcs1Encoded RSA key in PKCS1 format.
     * @return RSAPrivateCrtKeySpec
     * @throws CertificateParsingException
     */
    protected java.security.spec.RSAPrivateCrtKeySpec decodePkcs1RSA(byte[] pkcs1Encoded )
        throws CertificateParsingException
    {
        // Only Asn1Exception is converted; any other exception from decode or getKeySpec
        // propagates unchanged.
        try
        {
            com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey rsaKeySpec =
                new com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey();
            rsaKeySpec.decode( pkcs1Encoded );
            return rsaKeySpec.getKeySpec();
        }
        catch (com.zalmerix.security.asn1.ASN1ParsingException e)
        {
            throw new CertificateParsingException( e.getMessage() );
        }
    }

    /**
     * Parse a PKCS8 formatted key to create a DSA key spec.
     * @param pkcs8Encoded DSA key in PKCS8 format.
     * @return DSAPrivateKeySpec
     * @throws CertificateParsingException
     */
    protected java.security.spec.DSAPrivateKeySpec decodePkcs8DSA(byte[] pkcs8Encoded )
        throws CertificateParsingException
    {
        // Catches every Exception, more broadly than the RSA decoders, so any parse failure
        // becomes CertificateParsingException.
        try
        {
            com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo key = new com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo();
            key.decode( pkcs8Encoded );
            return key.getDSAKeySpec();
        }
        catch (Exception e)
        {
            throw new CertificateParsingException( e.getMessage() );
        }
    }

    /**
     * Parse a OpenSSL formatted key to create a DSA key spec.
     * @param openSsl DSA key in OpenSSL ASN.1 format.
     * @return DSAPrivateKeySpec
     * @throws CertificateParsingException
     */
    protected java.security.spec.DSAPrivateKeySpec decodeDSAOpenssl(byte[] openSsl )
        throws CertificateParsingException
    {
        // As in decodePkcs8DSA, any Exception becomes CertificateParsingException carrying only
        // its message.
        try {
            com.zalmerix.security.openssl.PEMDSAPrivateKey asn1 = new com.zalmerix.security.openssl.PEMDSAPrivateKey();
            asn1.decode( openSsl );
            return asn1.getKeySpec();
        } catch(Exception caught ) {
            throw new CertificateParsingException( caught.getMessage() );
        }
    }

    /**
     * Generates a public key based on the encoded key and format type
     * @param publicKey encoded public key
     * @param formatType format of the encoded key
     * @return PublicKey
     */
    public abstract PublicKey generatePublic(byte[] publicKey, String formatType) ;

    /**
     * Generates a public RSA key based on the modulus and exponent.
     *
     * @param modulus RSA modulus
     * @param exponent RSA public exponent
     * @return PublicKey
     */
    public abstract PublicKey generatePublic(java.math.BigInteger modulus, java.math.BigInteger exponent);
}
