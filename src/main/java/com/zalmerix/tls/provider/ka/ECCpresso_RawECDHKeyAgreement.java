/*
 * Follows the same flow as the ECDH subclass: doPhase accepts only the last phase and a wrapped EC
 * public key. It then hands the stored private key and the peer's spec to the inherited ecdh
 * transform. It differs only in passing 6 rather than 7 as the first argument to ecdh.init and in
 * reporting RawECDH.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;

public final class ECCpresso_RawECDHKeyAgreement
    extends ECCpresso_KeyAgreement {

  public ECCpresso_RawECDHKeyAgreement()
      throws ClassNotFoundException {
  }


  public Key doPhase(Key key, boolean lastPhase)
      throws IllegalStateException, InvalidKeyException {
    if (!lastPhase) throw new IllegalStateException(Resources.getMessage("70"));

    if (!(key instanceof ECCpresso_ECPublicKey))
      throw new InvalidKeyException(Resources.getMessage("95"));

    ECPublicKeySpec key1 = ((ECCpresso_ECPublicKey)key).getKey();

    ecdh.init(6, new Object[] { priv, key1 }, null);

    return null;
  }

  public String getAlgorithm() { return "RawECDH"; }
}
