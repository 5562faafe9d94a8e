/*
 * Holds an RSA public key as a modulus n and an exponent e. It is built either from integers,
 * which must be nonnegative, or from octet strings converted with Conversion.OS2IP.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;

public class RSAPublicKey implements RSAKey {

  private BigInteger modulus;          // n
  private BigInteger publicExponent;   // e

  public RSAPublicKey (BigInteger mod, BigInteger exp) {
    if (mod.signum() == -1 || exp.signum() == -1)
      throw new IllegalArgumentException("nonnegative integers only.");

    modulus = mod;
    publicExponent = exp;
  }

  public RSAPublicKey (byte[] n, byte[] e) {
    modulus = Conversion.OS2IP(n);
    publicExponent = Conversion.OS2IP(e);
  }
  
  public BigInteger e () {
    return publicExponent;
  }

 
  public BigInteger n() {
      return modulus;
  }

  /**
   * Formats both values in hexadecimal; for example, n = 187 and e = 7 give "[n = bb e = 7 ]".
   */
  public String toString () {
    StringBuffer sb = new StringBuffer("[n = ");
    sb.append(modulus.toString(16));
    sb.append(" e = ").append(publicExponent.toString(16));
    sb.append(" ]");
    return sb.toString();
  }
}
