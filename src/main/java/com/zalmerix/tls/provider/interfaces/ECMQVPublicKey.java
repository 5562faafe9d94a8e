/*
 * Public ECMQV key made of a certificate EC public key and an ephemeral one.
 */
package com.zalmerix.tls.provider.interfaces;

import java.security.PublicKey;

public interface ECMQVPublicKey extends PublicKey
{
    public ECPublicKey getPublicCert();
    public ECPublicKey getPublicEph();
}
