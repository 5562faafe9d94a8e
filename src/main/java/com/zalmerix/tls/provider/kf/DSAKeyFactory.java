package com.zalmerix.tls.provider.kf;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.keys.DhPrivateKeyImpl;
import com.zalmerix.tls.provider.spec.DHPublicKeyImpl;
import com.zalmerix.tls.provider.spec.DSAPrivateKeyImpl;
import com.zalmerix.tls.provider.spec.DSAPublicKeyImpl;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * DSA and Diffie-Hellman keys of the built-in provider from and to the JDK's key specs (ProviderManager
 * names this factory for both "KF.DSA" and "KF.DH").
 */
public class DSAKeyFactory implements KeyFactory {

    public PrivateKey createPrivateKey(KeySpec keySpec) {
        if (keySpec instanceof DSAPrivateKeySpec) {
            DSAPrivateKeySpec s = (DSAPrivateKeySpec) keySpec;
            return new DSAPrivateKeyImpl(s.getP(), s.getQ(), s.getG(), s.getX());
        }
        if (keySpec instanceof DHPrivateKeySpec) {
            DHPrivateKeySpec s = (DHPrivateKeySpec) keySpec;
            return new DhPrivateKeyImpl(s.getX(), s.getP(), s.getG());
        }
        throw new IllegalArgumentException(String.valueOf(keySpec));
    }

    public PublicKey createPublicKey(KeySpec keySpec) {
        if (keySpec instanceof X509EncodedKeySpec) {
            // the SubjectPublicKeyInfo that the key codec gives for a certificate's key
            try {
                SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
                info.decode(((X509EncodedKeySpec) keySpec).getEncoded());
                keySpec = info.getDSAKeySpec();
            } catch (ASN1ParsingException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        if (keySpec instanceof DSAPublicKeySpec) {
            DSAPublicKeySpec s = (DSAPublicKeySpec) keySpec;
            return new DSAPublicKeyImpl(s.getP(), s.getQ(), s.getG(), s.getY());
        }
        if (keySpec instanceof DHPublicKeySpec) {
            DHPublicKeySpec s = (DHPublicKeySpec) keySpec;
            return new DHPublicKeyImpl(s.getY(), s.getP(), s.getG());
        }
        throw new IllegalArgumentException(String.valueOf(keySpec));
    }

    /** A public key needs its group besides two numbers: not made here. */
    public PublicKey createPublicKey(BigInteger x, BigInteger y) {
        throw new UnsupportedOperationException("DSA");
    }

    public KeySpec getKeySpec(Key key) {
        if (key instanceof DSAPublicKey) {
            DSAParams p = ((DSAPublicKey) key).getParams();
            return new DSAPublicKeySpec(((DSAPublicKey) key).getY(), p.getP(), p.getQ(), p.getG());
        }
        if (key instanceof DSAPrivateKey) {
            DSAParams p = ((DSAPrivateKey) key).getParams();
            return new DSAPrivateKeySpec(((DSAPrivateKey) key).getX(), p.getP(), p.getQ(), p.getG());
        }
        if (key instanceof DHPublicKey) {
            DHPublicKey k = (DHPublicKey) key;
            return new DHPublicKeySpec(k.getY(), k.getParams().getP(), k.getParams().getG());
        }
        if (key instanceof DHPrivateKey) {
            DHPrivateKey k = (DHPrivateKey) key;
            return new DHPrivateKeySpec(k.getX(), k.getParams().getP(), k.getParams().getG());
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }
}
