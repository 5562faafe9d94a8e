/*
 * Runs ECMQV key agreement, which combines a certificate key pair and an ephemeral key pair from
 * each side. The constructor obtains the ECMQV transform while the thread uses a default
 * SystemConfig, then restores the caller's config. init stores the local ECMQV private key and the
 * Prng. doPhase, last phase only, unpacks six keys and initializes the transform. generateSecret
 * runs the transform and returns its output unchanged.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.interfaces.ECMQVPublicKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECMQVPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECMQVPublicKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;

public final class ECCpresso_ECMQVKeyAgreement implements KeyAgreement {
  CryptoTransform ecmqv;
  ECCpresso_ECMQVPrivateKey priv;
  Prng rnd;

  public ECCpresso_ECMQVKeyAgreement() throws ClassNotFoundException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      ecmqv = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
          "ECMQV");
      ecmqv.setConformance(32);
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }

  public void init(Key key, Prng random) throws InvalidKeyException {
    if (!(key instanceof ECCpresso_ECMQVPrivateKey))
      throw new InvalidKeyException(Resources.getMessage("96"));

    priv = (ECCpresso_ECMQVPrivateKey)key;
    // rnd is kept until doPhase, which passes its SecureRandom to the transform, so a null Prng
    // fails there rather than here.
    rnd = random;
  }

  public byte[] generateSecret() throws IllegalStateException {
    byte[] secret = ecmqv.transform(null, 0, 100, true);
    return secret;
  }


  public Key doPhase(Key key, boolean lastPhase)
      throws IllegalStateException, InvalidKeyException {
    if (!lastPhase) throw new IllegalStateException(Resources.getMessage("70"));

    if (!(key instanceof ECCpresso_ECMQVPublicKey))
      throw new InvalidKeyException(Resources.getMessage("95"));

    ECMQVPublicKey pub = (ECMQVPublicKey)key;
    // The order is own certificate private and public, own ephemeral private and public, then the
    // peer's certificate and ephemeral public keys. Each cast assumes the stored keys are the EC
    // private and public key classes and fails with ClassCastException otherwise.
    Object[] params =new Object[]
        {((ECCpresso_ECPrivateKey)priv.getPrivateCert()).getKey(),
         ((ECCpresso_ECPublicKey)priv.getPublicCert()).getKey(),
         ((ECCpresso_ECPrivateKey)priv.getPrivateEph()).getKey(),
         ((ECCpresso_ECPublicKey)priv.getPublicEph()).getKey(),
         ((ECCpresso_ECPublicKey)pub.getPublicCert()).getKey(),
         ((ECCpresso_ECPublicKey)pub.getPublicEph()).getKey()};
    ecmqv.init(6, params, rnd.getSecureRandom());
    return null;
  }

  public String getAlgorithm() { return "ECMQV"; }
}
