package com.zalmerix.tls.provider.interfaces;

import java.security.PublicKey;

/**
 * Marker interface for elliptic curve public keys.
 */
public interface ECPublicKey extends PublicKey
{
}
