/*
 * Holds a DSA public value y with its domain parameters and presents them through the JCA
 * DSAPublicKey interface.
 */
package com.zalmerix.tls.provider.keys;

import java.math.BigInteger;
import java.security.interfaces.DSAPublicKey;

public final class DsaPublicKeyImpl extends DsaKeyBase implements DSAPublicKey {
  private BigInteger y;
  
  public DsaPublicKeyImpl(BigInteger p, BigInteger q, BigInteger g, BigInteger y) {
    // p, q and g go into a DsaParams kept in the params field inherited from DsaKeyBase, which
    // getParams returns.
    params = new DsaParams(p,q,g);    
    this.y = y;
  }
  
  /**
   * @see java.security.interfaces.DSAPublicKey#getY()
   */
  public BigInteger getY() {
    return y;
  }
    
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() {
    return new String("DSA");
  }
  
  /**
   * @see java.security.Key#getFormat()
   */  
  public String getFormat() {
    return new String("DER");
  }
  
  /**
   * @see java.security.Key#getEncoded()
   */  
  public byte[] getEncoded() {
    return null;
  }
    
}
