package com.zalmerix.ecc.util;

import java.security.SecureRandom;

/**
 * The toolkit's random number generator: the platform's strong generator, to which seed
 * material can be added.
 */
public class Random extends SecureRandom {

    public Random() {
        super();
    }

    /** Adds seed material to the generator state; it never replaces the state. */
    public void addSeed(byte[] seed) {
        setSeed(seed);
    }

    /**
     * Seed bytes from the platform's seed source. <code>strength</code> is a hint for the
     * source; 0 takes the default.
     */
    public byte[] generateSeed(int len, int strength) {
        return generateSeed(len);
    }
}
