package com.zalmerix.tls.provider.spec;

import com.zalmerix.tls.provider.keys.DhPublicKeyImpl;

import java.math.BigInteger;

/**
 * A peer's Diffie-Hellman public value y with its group p, g, as the server key exchange reads
 * it; the key is the provider's DhPublicKeyImpl (a javax.crypto.interfaces.DHPublicKey).
 */
public class DHPublicKeyImpl extends DhPublicKeyImpl {

    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g) {
        super(y, p, g);
    }
}
