package com.zalmerix.tls.provider.jce;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Adapts a JCE javax.crypto.Mac to the provider's Mac interface; the wrapped Mac is set through
 * setUnderlyingObject or the private copy constructor.
 */
public class JceMac implements Cloneable, CryptoWrapper, Mac {

  private javax.crypto.Mac jceMac;
  private JceMac(javax.crypto.Mac jceMac) {
    this.jceMac = jceMac;
  }
  public JceMac() { }

  private boolean eracomSlowBug;
  
  /**
   * Also records whether the provider name contains "era" in any case, which switches offset
   * updates to the copying path.
   */
  public void setUnderlyingObject(Object obj) {
    jceMac = (javax.crypto.Mac) obj;
    String provider = jceMac.getProvider().getName();
    provider = provider.toLowerCase();
    // providers whose name contains "era" get a copied array instead of an offset range
    if (provider.indexOf("era") != -1) { 
      eracomSlowBug = true;
    }
  }

  /**
   * get the name of this algorithm.
   * @return name of the algorithm
   */
  public String getAlgorithm() {
    return jceMac.getAlgorithm();
  }
  
  /**
   * get the length in bytes of this MAC.
   * @return the MAC length in bytes
   */
  public int getMacLength() {
    return jceMac.getMacLength();
  }
  
  /**
   * initialize this MAC with the key.
   * @param key the key
   * @exception InvalidKeyException invalid key.
   */
  public void init(Key key) throws InvalidKeyException {
    
    String algorithm = getAlgorithm();
    // A zero-length encoded key is replaced below by a single zero byte, because SecretKeySpec
    // rejects an empty key array.
    byte[] kb = key.getEncoded().clone();
    
    if (kb.length == 0) {
      jceMac.init(new SecretKeySpec(new byte[1], algorithm));
    } else {
      SecretKeySpec skey = new SecretKeySpec(kb, algorithm);
      jceMac.init(skey);
    }
  }
  
  /**
   * update this MAC with 1 byte of input.
   * @param input input byte
   */
  public void update(byte input) throws IllegalStateException {
    jceMac.update(input);
  }

  /**
   * update this MAC with the input byte array.
   * @param input the input bytes
   */
  public void update(byte[] input) throws IllegalStateException {
    jceMac.update(input);
  }

  /**
   * update this MAC with the first len bytes starting at offset.
   * @param input the input bytes
   * @param offset offset to the first byte to process
   * @param len number of bytes to process
   */
  public void update(byte[] input, int offset, int len) throws IllegalStateException {
  
    // For those providers the range is copied into a new array of exactly len bytes and passed
    // whole; other providers take the offset range directly.
    if (eracomSlowBug) {
      byte[] bad = new byte[len];
      System.arraycopy(input, offset, bad, 0, len);
      jceMac.update(bad);
    } else {
      jceMac.update(input, offset, len);
    }

  }

  /**
   * complete the update process and get the MAC output as this method will reset this MAC for further use.
   */  
  public byte[] doFinal() throws IllegalStateException {
    return jceMac.doFinal();
  }
  
  /**
   * complete the update process and get the MAC output as this method will reset this MAC for further use.
   */  
  public void doFinal(byte[] output, int offset) throws IllegalStateException {
    // A too-small output buffer is logged and rethrown as IllegalStateException, so callers see
    // only the unchecked exception this interface declares.
    try {
      jceMac.doFinal(output, offset);
    } catch (ShortBufferException sbe) {
      SSLLog.log(3, this, sbe);
      throw new IllegalStateException(sbe.getMessage());
    }
  }  
  /**
   * update this MAC with the input bytes and then complete the doFinal() method.
   * @param input the input bytes
   * @return the output MAC
   */
  public byte[] doFinal(byte[] input) throws IllegalStateException {
    update(input);
    return doFinal();
  }
  
  /** 
   * initialize this MAC to its original initState.
   */
  public void reset() {
    jceMac.reset();
  }

  /**
   * Clones the underlying Mac, so the copy carries the current partial state and later updates on
   * either side stay apart.
   */
  public Object clone() throws CloneNotSupportedException {
    return new JceMac((javax.crypto.Mac)jceMac.clone());
  }
}
