package com.zalmerix.ecc.rsa;

/**
 * An RSA key, public or private, as taken by the RSA primitives.
 */
public interface RSAKey {
}
