/*
 * Builds DSA key objects from encoded bytes and reports every parsing failure as null rather than
 * as an exception. Private keys are decoded by the inherited PKCS#8 and OpenSSL decoders into a
 * DSAPrivateKeySpec, whose p, q, g and x fill a DsaPrivateKeyImpl. Public keys are read from a
 * SubjectPublicKeyInfo structure.
 */
package com.zalmerix.tls.provider.keyfactory;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.TLSKeyFactory;
import com.zalmerix.tls.provider.keys.DsaPrivateKeyImpl;
import com.zalmerix.tls.provider.keys.DsaPublicKeyImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA Key Factory.
 */
public final class DsaKeyFactory extends TLSKeyFactory
{
    public PrivateKey generatePrivate(final byte[] bRawKey,
        final String szEncoding)
    {
        DSAPrivateKeySpec oKeySpec = null;
        try
        {
            // A null encoding tries PKCS#8 first; the OpenSSL decoder below then runs for
            // "dsa_openssl_asn1", or for null when PKCS#8 gave no spec.
            if (szEncoding == null || szEncoding.equals("dsa_pkcs8"))
            {
                oKeySpec = decodePkcs8DSA(bRawKey);
            }

            if ("dsa_openssl_asn1".equals(szEncoding) ||
                ((szEncoding == null) && (oKeySpec == null)))
            {
                oKeySpec = decodeDSAOpenssl(bRawKey);
            }

            // Reached with no spec for any other encoding name, for example "pem", since neither
            // decoder ran.
            if (oKeySpec == null)
            {
                return null;
            }

            return new DsaPrivateKeyImpl(
                oKeySpec.getP(), oKeySpec.getQ(),
                oKeySpec.getG(), oKeySpec.getX());
        }
        catch (CertificateParsingException cpe)
        {
            // A parsing exception from either decoder ends the call here with null.
            return null;
        }
    }

    public PublicKey generatePublic(final byte[] bRawKey,
        final String szEncoding)
    {
        try
        {
            SubjectPublicKeyInfo oKeyInfo = new SubjectPublicKeyInfo();
            // The encoding name is not consulted; the bytes are always parsed as a
            // SubjectPublicKeyInfo.
            oKeyInfo.decode(bRawKey);

            DSAPublicKeySpec oKeySpec = oKeyInfo.getDSAKeySpec();
            return new DsaPublicKeyImpl(
                oKeySpec.getP(), oKeySpec.getQ(),
                oKeySpec.getG(), oKeySpec.getY());
        }
        catch (ASN1ParsingException de)
        {
            return null;
        }
    }

    public PublicKey generatePublic(final BigInteger oModulus,
        final BigInteger oExponent)
    {
        return null;
    }
}
