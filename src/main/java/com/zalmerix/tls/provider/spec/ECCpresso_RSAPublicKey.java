/*
 * Wraps a library RSA public key behind the standard java.security RSAPublicKey interface and
 * reads modulus and exponent from it on each call. getEncoded produces an X.509
 * SubjectPublicKeyInfo holding the PKCS#1 public key under the rsaEncryption OID.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

public final class ECCpresso_RSAPublicKey implements
        java.security.interfaces.RSAPublicKey {

    private com.zalmerix.ecc.rsa.RSAPublicKey key;

    public ECCpresso_RSAPublicKey(java.math.BigInteger modulus, java.math.BigInteger exponent) {

        key = new com.zalmerix.ecc.rsa.RSAPublicKey(modulus, exponent);
    }

    public ECCpresso_RSAPublicKey(com.zalmerix.ecc.rsa.RSAPublicKey key) {

        this.key = key;
    }

    public com.zalmerix.ecc.rsa.RSAPublicKey getKey() {

        return key;
    }

    public java.math.BigInteger getModulus() {

        return key.n();
    }

    public java.math.BigInteger getPublicExponent() {

        return key.e();
    }

    public String getAlgorithm() {

        return "RSA";
    }

    public String getFormat() {

        return "X.509";
    }

    public byte[] getEncoded() 
    {
        // Builds fresh bytes on every call with no caching, so each caller gets its own array. An
        // ASN1ParsingException inside the block gives null instead of an exception.
        try 
        {
            com.zalmerix.security.pkcs.pkcs1.RSAPublicKey pkcs1key;
            pkcs1key = new com.zalmerix.security.pkcs.pkcs1.RSAPublicKey(key.n(), key.e());
            AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.113549.1.1.1", null);
            SubjectPublicKeyInfo subjectKey = new SubjectPublicKeyInfo(algId, pkcs1key.encode());
            return subjectKey.encode();
        } 
        catch (ASN1ParsingException e) 
        {
            return null;
        }
    }
}
