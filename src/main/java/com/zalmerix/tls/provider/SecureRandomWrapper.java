package com.zalmerix.tls.provider;

import java.security.SecureRandom;

/**
 * A SecureRandom whose bytes come from a Prng of this provider (ECCpressoPrng.getSecureRandom).
 */
public class SecureRandomWrapper extends SecureRandom {

    private static final long serialVersionUID = 1L;

    private final Prng prng;

    public SecureRandomWrapper(Prng prng) {
        super(new byte[0]);
        this.prng = prng;
    }

    public synchronized void nextBytes(byte[] bytes) {
        if (prng == null) {
            // called from the SecureRandom constructor, before the Prng is set
            super.nextBytes(bytes);
            return;
        }
        prng.nextBytes(bytes);
    }

    public void setSeed(byte[] seed) {
        if (prng != null) {
            prng.setSeed(seed);
        }
    }

    public void setSeed(long seed) {
        if (prng != null) {
            prng.setSeed(java.math.BigInteger.valueOf(seed).toByteArray());
        }
    }

    public byte[] generateSeed(int numBytes) {
        byte[] b = new byte[numBytes];
        nextBytes(b);
        return b;
    }
}
