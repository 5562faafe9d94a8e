package com.zalmerix.tls.provider.interfaces;

import java.security.PrivateKey;

/**
 * Marker interface for elliptic curve private keys.
 */
public interface ECPrivateKey extends PrivateKey
{
}
