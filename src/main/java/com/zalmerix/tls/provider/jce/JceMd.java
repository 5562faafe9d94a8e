package com.zalmerix.tls.provider.jce;

import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.MessageDigest;

/**
 * Adapts a java.security.MessageDigest to the provider's MessageDigest interface.
 */
public class JceMd  implements CryptoWrapper, MessageDigest {

  private java.security.MessageDigest jsecMD = null;
  protected JceMd(java.security.MessageDigest jsecMD) {
    this.jsecMD = jsecMD;
  }
  public JceMd() { }

  public void setUnderlyingObject(Object obj) {
    this.jsecMD = (java.security.MessageDigest) obj;
  }


  /**
   * update this MessageDigest with the byte.
   */
  public void update(byte input) {
    jsecMD.update(input);
  }

  /**
   * update the this MessageDigest with the data in the input.
   */
  public void update(byte[] input) {
    jsecMD.update(input);
  }

  /**
   * update the this MessageDigest with the data in the array starting at offset 
   * and ending at offset+len.
   */
  public void update(byte[] input, int offset, int len) {
    jsecMD.update(input, offset, len);
  }

  /**
   * complete the update process and get the digest bytes.
   * @return the digest value
   */
  public byte[] digest() {
    return jsecMD.digest();
  }

  /**
   * update this MessageDigest with the input bytes and then call digest().
   * @see digest()
   */
  public byte[] digest(byte[] input) {
    update(input);
    return digest();
  }

  /**
   * get a string representation of ths MessageDigest object.
   */
  public String toString() {
    return jsecMD.toString();
  }
  /**
   * test if two message digest values are equal.
   */
  public static final boolean isEqual(byte[] digesta, byte[] digestb) {
    return java.security.MessageDigest.isEqual(digesta, digestb);
  }

  /** 
   * reset this MessageDigest to the un-initialized state.
   */
  public void reset() {
    jsecMD.reset();
  }

/**
 * get the name of the underlying algorithm.
 * @return algorithm name
 */
  public String getAlgorithm() {
    return jsecMD.getAlgorithm();
  }

  
  /**
   * Some providers report 0 for the digest length; MD5 and SHA/SHA-1 then fall back to their fixed
   * sizes of 16 and 20 bytes, and any other algorithm still returns 0.
   */
  public int getDigestLength() {
    int len = jsecMD.getDigestLength();
    if (len == 0) {
      if (jsecMD.getAlgorithm().equals("MD5")){
        return 16;
      }
      else if (jsecMD.getAlgorithm().equals("SHA") || jsecMD.getAlgorithm().equals("SHA-1")){
        return 20;
      }
    }
    return len;
  }

  /**
   * With no wrapped digest yet, falls back to Object.clone, which is a shallow copy; otherwise the
   * wrapped digest is cloned along with its state.
   */
  public Object clone() throws CloneNotSupportedException {
    if (jsecMD == null) {      
      return super.clone();
    }
    return new JceMd((java.security.MessageDigest)jsecMD.clone());
  }
}
