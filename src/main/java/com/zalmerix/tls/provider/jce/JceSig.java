/*
 * Wraps a java.security.Signature behind the Signature interface and forwards initialization,
 * update, sign and verify calls to it. Each update, sign and verify call runs with the current
 * thread's SystemConfig swapped for a fresh default instance. The caller's instance is restored in
 * a finally block, so the thread gets its own settings back even when the JCA call throws.
 * initSign passes the Prng's SecureRandom rather than the Prng itself. The usual order is initSign
 * or initVerify, then any number of updates, then sign or verify.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class JceSig implements CryptoWrapper,  Signature {

  private java.security.Signature jcaSig;
  /**
   * Used only by clone, to hold the copied Signature.
   */
  private JceSig(java.security.Signature jcaSig) { 
    this.jcaSig = jcaSig;
  }
  public JceSig() { }
  
  /**
   * Must be called with a java.security.Signature before any other method; any other type fails
   * the cast with ClassCastException.
   */
  public void setUnderlyingObject(Object obj) {
    jcaSig = (java.security.Signature) obj;
  }
  
  public void initVerify(PublicKey publicKey)
  throws InvalidKeyException {
    jcaSig.initVerify(publicKey);
  }
  
  /**
   * random must be non-null; the private key and the SecureRandom it returns go straight to the
   * JCA initSign.
   */
  public void initSign(PrivateKey privateKey, Prng random)
  throws InvalidKeyException {
    // use the provider's SecureRandom, not the Prng wrapper
    jcaSig.initSign(privateKey, random.getSecureRandom());
  }
  
  public byte[] sign()
  throws SignatureException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    // The stored config is captured before the swap so the finally block can put it back whether
    // sign returns or throws.
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      return jcaSig.sign();
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }
  
  public boolean verify(byte[] signature)
  throws SignatureException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      return jcaSig.verify(signature);
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }

   }
   
  public  void update(byte b)
  throws SignatureException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      jcaSig.update(b);
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }
  public  void update(byte[] data)
  throws SignatureException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      jcaSig.update(data);
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }
  public  void 	update(byte[] data, int off, int len)
  throws SignatureException {
    // Force the SystemConfig back to defaults
    SystemConfig storedSystemConfig = SystemConfig.getCurrentThreadSystemConfig();
    try {
      SystemConfig.setCurrentThreadSystemConfig(SystemConfig.getNewDefaultInstance());
      jcaSig.update(data, off, len);
    } finally {
      SystemConfig.setCurrentThreadSystemConfig(storedSystemConfig);
    }
  }
  public String 	getAlgorithm()
  {
    return jcaSig.getAlgorithm();
  }
  public  void setParameter(String key, Object parameter)
      throws InvalidParameterException {
    jcaSig.setParameter(key, parameter);
  }
  public Object 	getParameter(String key)
      throws InvalidParameterException {
    return jcaSig.getParameter(key);
  }
  
  /**
   * With no underlying Signature there is nothing to copy, so super.clone is called; otherwise the
   * new wrapper holds a JCA clone of the Signature, which can itself throw
   * CloneNotSupportedException.
   */
  public Object clone() throws CloneNotSupportedException {    
    if (jcaSig == null) {      
      return super.clone();
    }
    return new JceSig((java.security.Signature)jcaSig.clone());
  }
}
