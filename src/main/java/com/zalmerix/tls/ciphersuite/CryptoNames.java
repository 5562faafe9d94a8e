package com.zalmerix.tls.ciphersuite;

/**
 * Marks the classes of the current engine that work with the crypto algorithm names of the
 * cipher suites (cipher, MAC and key exchange names given to the provider manager). It declares
 * no names of its own: the older engine's names are in {@link AlgorithmConstants}.
 */
public interface CryptoNames {
}
