/*
 * Adapts a JSAFE RSA public key to the JCA RSAPublicKey interface while keeping modulus and
 * exponent as BigInteger fields. The byte-array and JSAFE-object constructors read both values
 * from the JSAFE key data. The BigInteger constructor goes the other way: it hand-builds a DER
 * SubjectPublicKeyInfo with encodeSubjectPublicKey and encodeInteger, then imports it into JSAFE.
 * getEncoded always asks JSAFE for its BER form, so its output comes from the imported key, not
 * from the fields.
 */
package com.zalmerix.tls.provider.keys;

import COM.rsa.jsafe.JSAFE_PublicKey;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public final class JsafeRsaPublicKey implements RSAPublicKey {
  private JSAFE_PublicKey jsafeKey;
  private BigInteger modulus;
  private BigInteger publicExponent;
  
  public JsafeRsaPublicKey(byte[] jsafePublicKey) {
    importJsafeKey(jsafePublicKey); 
    try {
      byte[][] keyElem = jsafeKey.getKeyData("RSAPublicKey");
      // Key data index 0 is the modulus and index 1 the exponent, and both are read as unsigned
      // magnitudes.
      publicExponent = new BigInteger(1, keyElem[1]);
      modulus = new BigInteger(1, keyElem[0]);
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
    }
  }
  
  public JsafeRsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
    importJsafeKey(encodeSubjectPublicKey(modulus, publicExponent));  
    // The fields keep the caller's values as given; they are not read back from the imported key.
    this.modulus = modulus;
    this.publicExponent = publicExponent;
  }
  
  public JsafeRsaPublicKey(JSAFE_PublicKey key) {
    jsafeKey = key;
    byte[][] keyElem = jsafeKey.getKeyData();
    publicExponent = new BigInteger(1, keyElem[1]);
    modulus = new BigInteger(1, keyElem[0]);
  }
  
  public JSAFE_PublicKey getJsafeKey() {
    return jsafeKey;
  }
 
  /**
   * Return the modulus component of the JCA dependent RSA public key.
   * @return modulus.
   */ 
  public BigInteger getModulus() {
    return modulus;
  }
  
  /**
   * Return the exponent component of the JCA dependent RSA public key.
   * @return public exponent.
   */   
  public BigInteger getPublicExponent() {
    return publicExponent;
  }
  
  /**
   * @see java.security.Key#getAlgorithm()
   */  
  public String getAlgorithm() { return "RSA"; }
  
  /**
   * @see java.security.Key#getFormat()
   */  
  public String getFormat() { return "X.509"; }    
  
  /**
   * @see java.security.Key#getEncoded()
   */  
  public byte[] getEncoded() { 
    try {
      return jsafeKey.getKeyData("RSAPublicKeyBER")[0];
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      throw new IllegalStateException();
    }  
  }
  
  private void importJsafeKey(byte[] pubKey) {
    try {
      jsafeKey = JSAFE_PublicKey.getInstance(pubKey, 0, "Java");
    }
    catch (JSAFE_UnimplementedException unimplementedException) {
      throw new IllegalStateException();
    }
  }
  
  
  
  /**
   * Builds a DER SubjectPublicKeyInfo for modulus n and exponent e in two stages: first a SEQUENCE
   * of the two INTEGERs, then a fixed header template chosen by that sequence's size, with its
   * length bytes patched in. Example with a 1024-bit n: its INTEGER is 132 bytes and e = 65537
   * gives 5, so len = 137 and arr is 140 bytes. A length of 140 then picks the middle template,
   * giving a 162-byte result with 159 at index 2 and 141 at index 20.
   */
  public static byte[] encodeSubjectPublicKey(BigInteger n, BigInteger e) {
    byte xData[] = encodeInteger(n);
    byte yData[] = encodeInteger(e);
    byte arr[] = null;
    
    byte totalSequence1L[] = { 0x30,(byte)0x82,0x00,0x00,  
                               0x30,0x0d,0x06,0x09,
                               0x2a,(byte)0x86,0x48,(byte)0x86,(byte)0xf7,0x0d,0x01,0x01,0x01,0x05,0x00,0x03,
                               (byte) 0x82,0x00,
                               0x00,0x00};
    byte sequence1LS[] = {0x30,(byte)0x81,0x00,
                          0x30,0x0d,0x06,0x09,
                          0x2a,(byte)0x86,0x48,(byte)0x86,(byte)0xf7,0x0d,0x01,0x01,0x01,0x05,0x00,0x03,
                          (byte) 0x81,0x00,
                          0x00,};
      
    byte sequence1S[] = {0x30,0x00,
                         0x30,0x0d,0x06,0x09,
                         0x2a,(byte)0x86,0x48,(byte)0x86,(byte)0xf7,0x0d,0x01,0x01,0x01,0x05,0x00,0x03,
                         0x00,0x00};
                                                              
    int len = (xData.length + yData.length);
    if(len < 128) {
      arr = new byte[2 + len];
      arr[0] = (byte) 0x30;
      arr[1] = (byte) len;
      
      System.arraycopy(xData, 0, arr, 2, xData.length);
      System.arraycopy(yData, 0, arr, 2 + xData.length, yData.length);
    }
    else  if(len < 256) {
      arr = new byte[3 + len];
      arr[0] = (byte) 0x30;
      // (byte) -127 is 0x81, the DER long form meaning one length byte follows; the -126 below is
      // 0x82, meaning two length bytes follow, high byte first.
      arr[1] = (byte) -127;
      arr[2] = (byte) len;
      
      System.arraycopy(xData, 0, arr, 3, xData.length);
      System.arraycopy(yData, 0, arr, 3 + xData.length, yData.length);
    }
    else {
      arr = new byte[4 + len];
      arr[0] = (byte) 0x30;
      arr[1] = (byte) -126;
      arr[2] = (byte) (len >> 8);
      arr[3] = (byte) len;
      
      System.arraycopy(xData, 0, arr, 4, xData.length);
      System.arraycopy(yData, 0, arr, 4 + xData.length, yData.length);
    } 
    
    byte[] result = null;                                                    
    int length = arr.length;
    // In each template two length fields are patched: the outer content length, and the length of
    // the element that holds arr, which also counts the one template byte sitting just before arr.
    if(length < 128) {
      result = new byte[sequence1S.length + length];
      System.arraycopy(sequence1S, 0, result, 0, sequence1S.length);
      // The outer length counts the 18 template bytes after the first two, plus arr.
      result[1] = (byte) (length + 18);
      result[18] = (byte) (length + 1);
      System.arraycopy(arr, 0, result, sequence1S.length, arr.length);
    }
    else if(length < 256) {
      result = new byte[sequence1LS.length + length];
      System.arraycopy(sequence1LS, 0, result, 0, sequence1LS.length);
      // 19 is the template's 22 bytes minus its 3-byte outer header.
      result[2] = (byte) (19 + length);
      result[20] = (byte) (length + 1);
      System.arraycopy(arr, 0, result, sequence1LS.length, arr.length);
    }
    else {                                                                                                   
      result = new byte[totalSequence1L.length + length];
      System.arraycopy(totalSequence1L, 0, result, 0, totalSequence1L.length);
      // Two-byte lengths, high byte first; 20 is the 24-byte template minus its 4-byte outer
      // header.
      result[2] = (byte) ((20 + length) >> 8);
      result[3] = (byte) (20 + length);
      result[21] = (byte) ((1 + length) >> 8);
      result[22] = (byte) (1 + length);
      System.arraycopy(arr, 0, result, totalSequence1L.length, arr.length);
    }      
    
         
    return result;
  }

  /**
   * Encodes a BigInteger as a DER INTEGER: tag 2, then a length in the same three forms as above,
   * then the toByteArray bytes. When the first byte has its high bit set, a zero byte goes before
   * the value and is counted in the length. For a non-negative value toByteArray already supplies
   * that byte, so leadingBit stays false.
   */
  protected static byte[] encodeInteger(BigInteger value) {
    byte data[] = value.toByteArray();
    boolean leadingBit = (data[0] & 0x80) != 0;        
    byte arr[] = null;
    if(data.length < 128) {
    	arr = new byte[2 + data.length + (leadingBit?1:0)];
    	arr[0] = 2;
    	arr[1] = (byte) (data.length + (leadingBit?1:0));
    	if(leadingBit) {
    		// Index 2 keeps the array's default zero, which serves as the padding byte.
    		System.arraycopy(data, 0, arr, 3, data.length);
    	}
    	else {
    		System.arraycopy(data, 0, arr, 2, data.length);
    	}
    }
    else if(data.length < 256) {
    	arr = new byte[3 + data.length + (leadingBit?1:0)];
    	arr[0] = 2;
    	arr[1] = (byte) -127;
    	arr[2] = (byte) (data.length + (leadingBit?1:0));
    	if(leadingBit) {
    		arr[3] = 0;
    		System.arraycopy(data, 0, arr, 4, data.length);
    	}
    	else {
    		System.arraycopy(data, 0, arr, 3, data.length);
    	}
    }
    else {
    	arr = new byte[4 + data.length + (leadingBit?1:0)];
    	arr[0] = 2;
    	arr[1] = (byte) -126;
    	arr[2] = (byte) ((data.length + (leadingBit?1:0)) >> 8);
    	arr[3] = (byte) (data.length + (leadingBit?1:0));
    	if(leadingBit) {
    		arr[4] = 0;
    		System.arraycopy(data, 0, arr, 5, data.length);
    	}
    	else {
    		System.arraycopy(data, 0, arr, 4, data.length);
    	}
    }
    return arr;
  }  
}
