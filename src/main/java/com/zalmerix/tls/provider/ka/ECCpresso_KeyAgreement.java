/*
 * Base for the ECDH-style agreements. The constructor obtains an ECDH CryptoTransform while the
 * thread's SystemConfig is temporarily reset to defaults, and init unwraps an EC private key and
 * keeps the Prng. Subclasses override doPhase to initialize ecdh with priv and the peer key. Here
 * doPhase does nothing and returns null, and getAlgorithm returns null. generateSecret runs the
 * transform once a subclass has set it up.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;

import java.security.InvalidKeyException;
import java.security.Key;

public class ECCpresso_KeyAgreement
    implements KeyAgreement {
  /**
   * Package-visible so subclasses in this package can use ecdh and priv directly in doPhase.
   */
  CryptoTransform ecdh;
  ECPrivateKey priv;
  Prng rnd;

  public ECCpresso_KeyAgreement() throws ClassNotFoundException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      ecdh = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
          "ECDH");
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }

  public void init(Key key, Prng random) throws InvalidKeyException {
    if (!(key instanceof ECCpresso_ECPrivateKey))
      throw new InvalidKeyException(Resources.getMessage("96"));

    priv = ((ECCpresso_ECPrivateKey)key).getKey();
    rnd = random;
  }

  public byte[] generateSecret() throws IllegalStateException {
    byte[] secret = ecdh.transform(null, 0, 20, true);
    return secret;
  }

  public Key doPhase(Key key, boolean lastPhase)
      throws InvalidKeyException, IllegalStateException {
    return null;
  }

  public String getAlgorithm() { return null; }
}
