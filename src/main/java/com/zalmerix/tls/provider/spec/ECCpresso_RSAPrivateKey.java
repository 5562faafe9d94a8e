/*
 * Presents a library RSA private key through the standard java.security RSAPrivateKey interface,
 * keeping n, e and d in fields beside the wrapped key. getEncoded builds a PKCS#8 PrivateKeyInfo
 * around a PKCS#1 key on first use and caches the bytes.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

import java.math.BigInteger;

public final class ECCpresso_RSAPrivateKey implements
        java.security.interfaces.RSAPrivateKey {

    private com.zalmerix.ecc.rsa.RSAPrivateKey key;
    private BigInteger n;
    private BigInteger e;
    private BigInteger d;
    /**
     * Null until getEncoded first succeeds; after that the same array is returned each time, so a
     * caller's changes to it show up in later results.
     */
    private byte[] encoded = null;

    public ECCpresso_RSAPrivateKey(com.zalmerix.ecc.rsa.RSAPrivateKey key, BigInteger n, BigInteger e) {

        this.key = key;
        this.n = n;
        this.e = e;
        // d is derived as the inverse of e modulo (p-1)(q-1), not read from the wrapped key: for
        // p=5, q=11, e=3 the product is 40 and d is 27. modInverse throws ArithmeticException when
        // e shares a factor with the product.
        BigInteger ONE = BigInteger.valueOf(1);
        BigInteger qMinus1 = key.q().subtract(ONE);
        BigInteger pMinus1 = key.p().subtract(ONE);
        BigInteger prod = qMinus1.multiply(pMinus1);
        this.d = e.modInverse(prod);
    }

    public ECCpresso_RSAPrivateKey(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, 
        BigInteger dp, BigInteger dq, BigInteger qinv) 
    {

        this.key = new com.zalmerix.ecc.rsa.RSAPrivateKey(n, e, d, p, q, dp, dq, qinv);
        this.n = n;
        this.e = e;
        this.d = d;
    }

    public java.math.BigInteger getModulus() {

        return n;
    }

    public java.math.BigInteger getPrivateExponent() {

        return d;
    }

    public java.math.BigInteger getPublicExponent() {

        return e;
    }

    public com.zalmerix.ecc.rsa.RSAPrivateKey getKey() {

        return key;
    }

    public String getAlgorithm() {

        return "RSA";
    }

    public String getFormat() {

        return "PKCS#8";
    }

    public byte[] getEncoded() {

        AlgorithmIdentifier algId;
        if (encoded == null) {
            try 
            {
                algId = new AlgorithmIdentifier("1.2.840.113549.1.1.1", null);
            } 
            catch (ASN1ParsingException e) 
            {
                // Nothing is cached on this path, so the next call tries again.
                return null;
            }
            com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey pkcs1key;
            pkcs1key = new com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey(n, e, 
                d, key.p(), key.q(), key.dP(), key.dQ(), key.qInv());
            PrivateKeyInfo pkInfo = new PrivateKeyInfo(algId, pkcs1key.encode());
            encoded = pkInfo.encode();
        }
        return encoded;
    }
}
