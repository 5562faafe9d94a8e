package com.zalmerix.tls.provider;

import java.security.SecureRandom;

/**
 * @hide
 * The <code>Prng</code> interface can be used to provide system randomness
 * to applications that rely on randomness.
 */

public interface Prng 
{
    /**
     * Fills the whole array with random bytes.
     */
    public void nextBytes(byte[] output);

    public void setSeed(byte[] seed); 

    public SecureRandom getSecureRandom();
}
