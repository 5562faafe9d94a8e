package com.zalmerix.tls.provider.kf;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_RSAPublicKey;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA keys of the built-in provider from and to the JDK's RSA key specs (as the RSA key codec
 * reads and writes them).
 */
public class ECCpresso_RSAKeyFactory implements KeyFactory {

    public PrivateKey createPrivateKey(KeySpec keySpec) {
        if (!(keySpec instanceof RSAPrivateCrtKeySpec)) {
            throw new IllegalArgumentException(String.valueOf(keySpec));
        }
        RSAPrivateCrtKeySpec s = (RSAPrivateCrtKeySpec) keySpec;
        return new ECCpresso_RSAPrivateKey(s.getModulus(), s.getPublicExponent(),
            s.getPrivateExponent(), s.getPrimeP(), s.getPrimeQ(), s.getPrimeExponentP(),
            s.getPrimeExponentQ(), s.getCrtCoefficient());
    }

    public PublicKey createPublicKey(KeySpec keySpec) {
        if (keySpec instanceof X509EncodedKeySpec) {
            // the SubjectPublicKeyInfo that the key codec gives for a certificate's key
            try {
                SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
                info.decode(((X509EncodedKeySpec) keySpec).getEncoded());
                com.zalmerix.security.pkcs.pkcs1.RSAPublicKey key = new com.zalmerix.security.pkcs.pkcs1.RSAPublicKey();
                key.decode(info.getKey());
                return createPublicKey(key.getModulus(), key.getPublicExponent());
            } catch (ASN1ParsingException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        if (!(keySpec instanceof RSAPublicKeySpec)) {
            throw new IllegalArgumentException(String.valueOf(keySpec));
        }
        RSAPublicKeySpec s = (RSAPublicKeySpec) keySpec;
        return createPublicKey(s.getModulus(), s.getPublicExponent());
    }

    /** The modulus and public exponent. */
    public PublicKey createPublicKey(BigInteger n, BigInteger e) {
        return new ECCpresso_RSAPublicKey(n, e);
    }

    public KeySpec getKeySpec(Key key) {
        if (key instanceof RSAPublicKey) {
            RSAPublicKey k = (RSAPublicKey) key;
            return new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
        }
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
            return new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
                k.getPrimeExponentQ(), k.getCrtCoefficient());
        }
        if (key instanceof ECCpresso_RSAPrivateKey) {
            ECCpresso_RSAPrivateKey k = (ECCpresso_RSAPrivateKey) key;
            com.zalmerix.ecc.rsa.RSAPrivateKey r = k.getKey();
            return new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
                k.getPrivateExponent(), r.p(), r.q(), r.dP(), r.dQ(), r.qInv());
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }
}
