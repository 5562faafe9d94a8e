/*
 * Completes ECDH on top of the parent class: doPhase accepts only the last phase and a wrapped EC
 * public key. It then initializes the inherited ecdh transform with the private key stored by init
 * and the peer's key spec.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;

public final class ECCpresso_ECDHKeyAgreement
    extends ECCpresso_KeyAgreement {

  public ECCpresso_ECDHKeyAgreement() throws ClassNotFoundException {}


  public Key doPhase(Key key, boolean lastPhase)
      throws IllegalStateException, InvalidKeyException {
    if (!lastPhase) throw new IllegalStateException(Resources.getMessage("70"));

    if (!(key instanceof ECCpresso_ECPublicKey))
      throw new InvalidKeyException(Resources.getMessage("95"));

    ECPublicKeySpec key1 = ((ECCpresso_ECPublicKey)key).getKey();

    // init must have run first so that priv is set.
    ecdh.init(7, new Object[] { priv, key1 }, null);
    return null;
  }

  public String getAlgorithm() { return "ECDH"; }
}
