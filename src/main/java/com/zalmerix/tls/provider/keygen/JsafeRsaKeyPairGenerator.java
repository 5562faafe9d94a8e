/*
 * Generates RSA key pairs with the JSAFE library and returns them as java.security keys.
 * initialize builds a new JSAFE_KeyPair and sets it up with the key size and public exponent from
 * RsaKeyParams and the given random source. generateKeyPair then generates one pair and wraps both
 * halves in JsafeRsaPublicKey and JsafeRsaPrivateKey.
 */
package com.zalmerix.tls.provider.keygen;

import COM.rsa.jsafe.JSAFE_InvalidUseException;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import com.zalmerix.tls.provider.TLSKeyPairGenerator;
import com.zalmerix.tls.provider.keys.JsafeRsaPrivateKey;
import com.zalmerix.tls.provider.keys.JsafeRsaPublicKey;
import com.zalmerix.tls.provider.keys.RsaKeyParams;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;

public final class JsafeRsaKeyPairGenerator extends TLSKeyPairGenerator {
  
  private SecureRandom random;
  private int keySize = 512;
  private int publicExponent =  0x10001;
  
  private JSAFE_KeyPair keyPair;
  
  public void createKeyPairObject() {
    try {
      keyPair = JSAFE_KeyPair.getInstance("RSA", "Java");
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      
    }
  }
  
  public void initialize(RsaKeyParams params, SecureRandom random) throws InvalidParameterException {
    try {
      keyPair = JSAFE_KeyPair.getInstance("RSA", "Java");
      keyPair.generateInit(null,new int[]{params.getKeySize(), params.getPublicExponent()},random);
      this.random = random;      
    }    
    catch (Exception unimplementedException) {
      // Any failure during setup, including an unsupported algorithm, reaches the caller as
      // InvalidParameterException carrying the original message.
      throw new InvalidParameterException(unimplementedException.getMessage());
    }      
  }
  
  public KeyPair generateKeyPair() {
    try {
      keyPair.generate();
      JsafeRsaPublicKey pub = new JsafeRsaPublicKey(keyPair.getPublicKey());
      JsafeRsaPrivateKey priv = new JsafeRsaPrivateKey(keyPair.getPrivateKey());
      return new KeyPair(pub, priv);          
    }
    catch (JSAFE_InvalidUseException invalidUseException) {
    }    
    // Reached only when JSAFE throws JSAFE_InvalidUseException, in which case callers get null
    // instead of a pair.
    return null;
  }

}
