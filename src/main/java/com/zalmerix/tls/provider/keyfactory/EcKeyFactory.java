/*
 * Turns encoded elliptic-curve keys into EcPrivateKeyWrapper and EcPublicKeyWrapper objects on the
 * fixed curve sect163k1. Each generate method first reshapes the input into a PKCS#8 or X.509
 * structure where needed. It then re-initialises the shared transform with the target key class
 * and the curve before letting it parse the bytes, so init must precede transformToObject on every
 * call. The key interface classes are looked up by name on first use and cached in static fields.
 */
package com.zalmerix.tls.provider.keyfactory;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.TLSKeyFactory;
import com.zalmerix.tls.provider.keys.EcPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

public final class EcKeyFactory extends TLSKeyFactory
{
    // MEMBER VARIABLES ======================================================

    private static final ECParams defaultCurve =
        CurveList.byName("sect163k1");

    private CryptoTransform transform;

    // CONSTRUCTOR ===========================================================

    public EcKeyFactory()
    {
        super();
        transform = (CryptoTransform) CryptoManager.getInstance(
            CryptoTransform.TYPE, "KEYFAC");
    }

    // ABSTRACT METHODS ======================================================

    static Class ecPrivateKeyClass;
    /**
     * Accepts only "ecc_raw", "ecc_sec1" and "pkcs8"; any other name, including null, throws
     * IllegalArgumentException. For "ecc_raw" the bytes are wrapped first as SEC1 and then as a
     * PrivateKeyInfo, for "ecc_sec1" only as a PrivateKeyInfo, and for "pkcs8" they reach the
     * transform unchanged.
     */
    public PrivateKey generatePrivate(final byte[] bRawKey,
        final String szEncoding)
    {
        // priKey is what the transform finally parses; privKey holds the SEC1 body that goes
        // inside the PrivateKeyInfo.
        byte[] priKey = bRawKey;
        byte[] privKey = bRawKey;
        try
        {
            // do some recoding...
            if (
            ("ecc_raw".equals(szEncoding)) ||
            ("ecc_sec1".equals(szEncoding)) ||
            ("pkcs8".equals(szEncoding))
           )
            {
                if ("ecc_raw".equals(szEncoding))
                {
                    privKey = sec1(bRawKey);
                }

                if (("ecc_raw".equals(szEncoding)) || ("ecc_sec1".equals(szEncoding)))
                {
                    // The curve OID in this identifier comes from defaultCurve, not from the input
                    // bytes.
                    AlgorithmIdentifier alg =
                        new AlgorithmIdentifier("1.3.132.2.0",
                                new ASN1OID(defaultCurve.getOID()));
                    PrivateKeyInfo keyinfo =
                        new PrivateKeyInfo(alg, privKey);
                    priKey = keyinfo.encode();
                }
            }
            else
            {
                throw new IllegalArgumentException("Unsupported Encoding");
            }
        }
        catch (ASN1ParsingException e) { }

        // Sets the transform to mode 5 with the private key interface class and the curve; this
        // has to come before transformToObject.
        transform.init(
            5,
            new Object[]
            {
                ecPrivateKeyClass == null ?
                    (ecPrivateKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPrivateKey")) :
                    ecPrivateKeyClass,
                defaultCurve
            },
            null);

        ECKey oKey = (ECKey)transform.transformToObject(
            priKey, 0, priKey.length, true);

        return new EcPrivateKeyWrapper((ECPrivateKeySpec)oKey);
    }

    static Class ecPublicKeyClass;
    /**
     * Input passes through unchanged when the encoding is null or "X509", or when its first byte
     * is 0x30, the DER SEQUENCE tag. For example, bytes with a non-null encoding other than "X509"
     * and any other first byte are first wrapped in a SubjectPublicKeyInfo.
     */
    public PublicKey generatePublic(final byte[] bRawKey,
        final String szEncoding)
    {
        byte[] decodedEncoding = bRawKey;
        // if the key is not already X509 encoded, wrap it
        // in a public key info so it decodes as X509
        if ((szEncoding == null) || (szEncoding.equals("X509")) ||
            (bRawKey[0] == (byte)0x30))
        {
            // do nothing
        }
        else
        {
            try
            {
                AlgorithmIdentifier alg =
                    new AlgorithmIdentifier("1.2.840.10045.2.1",
                        new ASN1OID("1.3.132.0.1"));
                SubjectPublicKeyInfo pubKeyInfo =
                    new SubjectPublicKeyInfo(alg, bRawKey);
                decodedEncoding = pubKeyInfo.encode();
            }
            catch (ASN1ParsingException e) { }
        }
        // Same setup as the private path but with the public key interface class; the encoding
        // name plays no further part.
        transform.init(
            5,
            new Object[]
            {
                ecPublicKeyClass == null ?
                    (ecPublicKeyClass = loadClass("com.zalmerix.ecc.interfaces.ECPublicKey")) :
                    ecPublicKeyClass,
                defaultCurve
            },
            null);

        ECKey oKey = (ECKey)transform.transformToObject(
            decodedEncoding, 0, decodedEncoding.length, true);

        return new EcPublicKeyWrapper((ECPublicKeySpec)oKey);
    }

    public PublicKey generatePublic(final BigInteger oModulus,
        final BigInteger oExponent)
    {
        return null;
    }


    /** The SEC1 ECPrivateKey structure SEQUENCE { version 1, privateKey OCTET STRING }. */
    static byte[] sec1(byte[] rawKey)
    {
        byte[] version = new ASN1Integer(1).encode();
        byte[] key = new ASN1OctetString(rawKey).encode();
        int len = version.length + key.length;
        // DER length of the SEQUENCE: one byte below 128, 0x81 plus one byte below 256, otherwise
        // 0x82 plus two bytes. For example, len 40 gives 30 28, len 200 gives 30 81 C8, and len
        // 300 gives 30 82 01 2C.
        byte[] head = (len < 128) ? new byte[] { 0x30, (byte) len }
            : (len < 256) ? new byte[] { 0x30, (byte) 0x81, (byte) len }
            : new byte[] { 0x30, (byte) 0x82, (byte) (len >> 8), (byte) len };
        byte[] out = new byte[head.length + len];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(version, 0, out, head.length, version.length);
        System.arraycopy(key, 0, out, head.length + version.length, key.length);
        return out;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lookup can sit
     * inside the init argument expressions.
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
