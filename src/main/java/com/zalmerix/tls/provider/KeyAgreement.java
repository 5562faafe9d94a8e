/*
 * Declares a key agreement object: it is initialized with a key and a Prng, takes keys phase by
 * phase, and then generates a secret.
 */
package com.zalmerix.tls.provider;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * @hide
 */

public interface KeyAgreement 
{
    public void init(Key key,Prng prng) throws InvalidKeyException;
    public Key doPhase(Key key,boolean lastPhase) throws InvalidKeyException,IllegalStateException;
    public byte[] generateSecret() throws IllegalStateException;
    public String getAlgorithm();
}
