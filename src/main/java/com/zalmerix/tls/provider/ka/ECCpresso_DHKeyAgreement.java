/*
 * Computes a Diffie-Hellman shared secret through a DH CryptoTransform. init stores the private
 * value x and the modulus p as big-endian byte arrays taken from a DHPrivateKey. doPhase accepts
 * only the last phase and hands p, the peer's public value y and x to the transform.
 * generateSecret then runs the transform and passes its output through KeyCodec.stripZeros. Calls
 * must go init, doPhase, generateSecret.
 */
package com.zalmerix.tls.provider.ka;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.codec.KeyCodec;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public final class ECCpresso_DHKeyAgreement implements KeyAgreement {
  private CryptoTransform dh =
      (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "DH");
  private byte[] x;
  private byte[] p;
  public ECCpresso_DHKeyAgreement() throws ClassNotFoundException {}

  public void init(Key key, Prng random) throws InvalidKeyException {
    if (!(key instanceof DHPrivateKey))
      throw new InvalidKeyException("Expected DHPrivateKey, got "+
          key.getClass().getName());

    this.x = ((DHPrivateKey)key).getX().toByteArray();
    this.p = ((DHPrivateKey)key).getParams().getP().toByteArray();
    // drop the sign byte of the two's-complement encoding
    if (p[0]==0){
      byte[] newP = new byte[p.length-1];
      System.arraycopy(p, 1, newP, 0, newP.length);
      p = newP;
    }
  }

  public byte[] generateSecret() throws IllegalStateException {
    byte[] secret = dh.transform(null, 0, 0, true);
    return KeyCodec.stripZeros(secret);
  }

  public Key doPhase(Key key, boolean lastPhase)
      throws IllegalStateException, InvalidKeyException {
    if (!lastPhase) throw new IllegalStateException(Resources.getMessage("68"));
    if (!(key instanceof DHPublicKey))
      throw new InvalidKeyException(Resources.getMessage("93"));

    byte[] y = ((DHPublicKey)key).getY().toByteArray();
    dh.init(6, new Object[] {p, y, x }, null);
    return null;
  }

  public String getAlgorithm() { return "DH"; }
}
