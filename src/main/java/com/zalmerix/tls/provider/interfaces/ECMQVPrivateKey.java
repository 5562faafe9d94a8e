/*
 * Private ECMQV key that exposes two EC key pairs, the certificate pair and the ephemeral pair,
 * through separate getters.
 */
package com.zalmerix.tls.provider.interfaces;

import java.security.PrivateKey;

public interface ECMQVPrivateKey extends PrivateKey
{
    public ECPublicKey getPublicCert();
    public ECPrivateKey getPrivateCert();
    public ECPublicKey getPublicEph();
    public ECPrivateKey getPrivateEph();
}
