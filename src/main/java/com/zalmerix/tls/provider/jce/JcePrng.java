/*
 * Adapts a SecureRandom to the Prng interface by forwarding each call; setUnderlyingObject must
 * run first, since jceRand starts null and every method dereferences it.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Prng;

import java.security.SecureRandom;

public class JcePrng implements Prng, CryptoWrapper {
  private SecureRandom jceRand;
  public void nextBytes(byte[] bytes) {jceRand.nextBytes(bytes);};
  public void setSeed(byte[] seed) {jceRand.setSeed(seed);};
  public void setUnderlyingObject(Object obj) {this.jceRand = (SecureRandom) obj;};
  public SecureRandom getSecureRandom() { return jceRand; }
}
