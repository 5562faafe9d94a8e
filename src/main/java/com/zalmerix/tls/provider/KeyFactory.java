/*
 * Declares a factory that builds private or public keys from key specs, builds a public key from
 * two integers, and extracts a spec from a key.
 */
package com.zalmerix.tls.provider;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * @hide
 */

public interface KeyFactory 
{
    /**
     * String names of key encodings, offered to callers; none of the methods declared here refer
     * to them.
     */
    public static final String ENC_PKCS8="pkcs8";
    public static final String ENC_DSA_PKCS8="dsa_pkcs8";
    public static final String ENC_RSA_PKCS1="rsa_pkcs1";
    public static final String ENC_DSA_OPENSSL_DER="dsa_openssl_asn1";
    public static final String ENC_ECC_RAW="ecc_raw";
    public static final String ENC_ECC_SEC1="ecc_sec1";

    public PrivateKey createPrivateKey(KeySpec keySpec);
    public PublicKey createPublicKey(KeySpec keySpec);
    public PublicKey createPublicKey(BigInteger x,BigInteger y);
    public KeySpec getKeySpec(Key key);
}
