package com.zalmerix.tls.provider.keys;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.tls.provider.keyinterfaces.ProviderPublicKey;

/**
 * Elliptic curve public key wrapper provides the JCA PublicKey interface to a ECPublicKeySpec
 * interface object.
 */
public final class EcPublicKeyWrapper implements ProviderPublicKey {
  
  /**
   * Holds the given spec itself, not a copy. Every Key method delegates to it.
   */
  private ECPublicKeySpec spec;
  
  /**
   * Constructor.
   * @param spec The key specification.
   */
  public EcPublicKeyWrapper(ECPublicKeySpec spec) {
    this.spec = spec;
  }
  
  /**
   * Get the key specification.
   * @see ECPublicKeySpec
   * @return The key specification.
   */
  public ECPublicKeySpec getSpec() {
    return spec;
  }        
  
  /**
   * @see java.security.Key#getFormat()
   */
  public String getFormat() {
    return spec.getFormat();
  }
  
  /**
   * @see java.security.Key#getEncoded()
   */
  public byte[] getEncoded() { 
    return spec.getEncoded();
  }
  
  /**
   * Returns the key encoded with the given encoding type.
   */
  public byte[] getEncodedWithFormat(int type) {
    // Unlike getEncoded, this lets the caller pick the spec's encoding type.
    return spec.getEncoded(type);
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */
  public String getAlgorithm() {
    return spec.getAlgorithm();
  }
 
      
  
}
