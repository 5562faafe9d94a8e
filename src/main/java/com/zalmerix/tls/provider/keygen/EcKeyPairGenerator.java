/*
 * Generates elliptic-curve key pairs with a CryptoTransform looked up by name and returns them as
 * a java.security KeyPair. Each initialize call hands the transform the same curve, held in
 * curveParams, along with the SecureRandom. generateKeyPair runs the transform and wraps the two
 * key specs it returns. initialize must come first so the transform has its curve and random
 * source.
 */
package com.zalmerix.tls.provider.keygen;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.keys.EcPrivateKeyWrapper;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;

/**
 * EC Key Pair Generator converts the asymetric cipher layer KeyPair
 * to a java.security KeyPair by wrapping generated keys.
 */
public final class EcKeyPairGenerator extends TLSKeyPairGenerator {

  private static final ECParams curveParams = CurveList.byName("sect163k1");

  CryptoTransform transform;
  
  public EcKeyPairGenerator() {    
    transform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "KEYGEN");    
  }
  
  public void initialize(int keySize, SecureRandom random) throws InvalidParameterException {
    transform.init(5, new Object[]{curveParams}, random);
  }

  public KeyPair generateKeyPair() {    
    // The transform returns an array with the private key spec at index 0 and the public key spec
    // at index 1.
    ECKey[] keys = (ECKey[]) transform.transformToObject(null, 0, 0, true);
    EcPublicKeyWrapper pub = new EcPublicKeyWrapper((ECPublicKeySpec) keys[1]);
    EcPrivateKeyWrapper priv = new EcPrivateKeyWrapper((ECPrivateKeySpec) keys[0]);
    
    return new KeyPair(pub, priv);    
  }    
}
