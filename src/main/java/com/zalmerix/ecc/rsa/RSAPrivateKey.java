/*
 * Holds an RSA private key in one or both of two forms: the exponent form (n, e, d) and the CRT
 * form (p, q, dP, dQ, qInv). hasExponents and hasCRT report which form was filled. The byte-array
 * constructors turn each octet string into an integer with Conversion.OS2IP and then fill the same
 * fields as the BigInteger constructors, in some cases by chaining to them. eP and eQ hold the
 * public exponent when one is known, and per-prime inverses of dP and dQ otherwise.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;

public class RSAPrivateKey implements RSAKey {

  private BigInteger modulus;          // n = p*q
  private BigInteger publicExponent;   // e 
  private BigInteger privateExponent;  // d 
  private BigInteger inverseP;         // eP = 1/dP mod (p - 1)
  private BigInteger inverseQ;         // eQ = 1/dQ mod (q - 1)

  // CRT Components
  protected BigInteger primeP;    // p
  protected BigInteger primeQ;    // q
  protected BigInteger primeExponentP; // d mod (p - 1) 
  protected BigInteger primeExponentQ; // d mod (q - 1)
  protected BigInteger qInverse;  // q^-1 mod p;

  /**
    * Basic constructor for clients which do not use the CRT.
    */
  public RSAPrivateKey (BigInteger n, BigInteger e, BigInteger privateExponent) {
    // signum rejects only negative values, so zero passes this check.
    if (n.signum() == -1 || e.signum() == -1 || privateExponent.signum() == -1)
      throw new IllegalArgumentException("nonnegative integers only.");
    modulus = n;
    publicExponent = e;
    // With no primes, e stands in for eP and eQ, and the CRT fields stay null, so hasCRT reports
    // false.
    inverseP = e;
    inverseQ = e;
    this.privateExponent = privateExponent;
  }

  /**
   * Builds a CRT-only key: modulus and d stay null, so hasExponents is false, and publicExponent
   * is set only when 65537 passes the check below.
   */
  public RSAPrivateKey(BigInteger p, BigInteger q,
                       BigInteger dp, BigInteger dq,
                       BigInteger qInverseVal) {
    BigInteger one = new BigInteger("1");
    BigInteger pubExp = new BigInteger("65537");
   
    if (p.signum() == -1 || q.signum() == -1 ||
        dp.signum() == -1 || dq.signum() == -1 ||
        qInverseVal.signum() == -1)
      throw new IllegalArgumentException("nonnegative integers only.");

    primeP = p;
    primeQ = q;

    primeExponentP = dp;
    primeExponentQ = dq;

    qInverse = qInverseVal;

    // If 65537 fits both prime exponents, assume it is the public exponent;
    // otherwise derive a separate exponent for each prime.
    
    if (pubExp.multiply(dp).mod(p.subtract(one)).compareTo(one) == 0 &&
        pubExp.multiply(dq).mod(q.subtract(one)).compareTo(one) == 0) {
      // Example: for p = 11 and dP = 3, 65537*3 mod 10 = 1, so eP becomes 65537.
      publicExponent = pubExp;
      inverseP = publicExponent;
      inverseQ = publicExponent;
    } else {
      // Example: for p = 11 and dP = 7, 65537*7 mod 10 = 9, so eP = 7^-1 mod 10 = 3. modInverse
      // throws ArithmeticException when dP and p-1 share a factor.
      inverseP = dp.modInverse(p.subtract(one));
      inverseQ = dq.modInverse(q.subtract(one));
    }
  }

  /**
   * The chained constructor runs first, so invalid CRT values throw before n, e and d are checked.
   * The eP and eQ it computes are then replaced by e.
   */
  public RSAPrivateKey(BigInteger n, BigInteger e,
                       BigInteger privateExp,
                       BigInteger  p, BigInteger q,
                       BigInteger dp, BigInteger dq,
                       BigInteger qInverseVal) {
    // Start with the CRT components and do a sanity check
    this(p, q, dp, dq, qInverseVal);

    if (n.signum() == -1 || e.signum() == -1 || privateExp.signum() == -1)
      throw new IllegalArgumentException("nonnegative integers only.");

    modulus = n;
    publicExponent = e;
    inverseP = e;
    inverseQ = e;
    privateExponent = privateExp;
  }

  /**
   * Unlike its BigInteger counterpart, this has no sign check, and it leaves every CRT field null.
   */
  public RSAPrivateKey (byte[] n, byte[] e, byte[] privateExp) {

    modulus = Conversion.OS2IP(n);
    publicExponent = Conversion.OS2IP(e);
    inverseP = publicExponent;
    inverseQ = publicExponent;
    privateExponent = Conversion.OS2IP(privateExp);
  }

  public RSAPrivateKey(byte[] p, byte[] q,
                       byte[] dp, byte[] dq,
                       byte[] qInverseVal ) {
    this(Conversion.OS2IP(p), Conversion.OS2IP(q),
         Conversion.OS2IP(dp), Conversion.OS2IP(dq),
         Conversion.OS2IP(qInverseVal));
  }

  public RSAPrivateKey(byte[] n, byte[] e,
                       byte[] privateExponent,
                       byte[] p, byte[] q,
                       byte[] dp, byte[] dq,
                       byte[] qInverseVal) {
    // The chained byte-array CRT constructor converts and checks the primes. n, e and d are then
    // converted here without a sign check.
    this(p, q, dp, dq, qInverseVal);
    modulus = Conversion.OS2IP(n);
    publicExponent = Conversion.OS2IP(e);
    inverseP = publicExponent;
    inverseQ = publicExponent;
    this.privateExponent = Conversion.OS2IP(privateExponent);
  }
  
  public BigInteger d() {
    return privateExponent;
  }

  public BigInteger dP() {
    return primeExponentP;
  }

  public BigInteger dQ() {
    return primeExponentQ;
  }

  public BigInteger e() {
    return publicExponent;
  }

  public BigInteger eP () {
    return inverseP;
  }

  public BigInteger eQ () {
    return inverseQ;
  }

  public boolean hasCRT () {
    return primeP != null;
  }

  public boolean hasExponents () {
    return modulus != null;
  }
  
  public BigInteger n() {
      return modulus;
  }
  
  public BigInteger p() {
      return primeP;
  }
  public BigInteger q() {
      return primeQ;
  }

  public BigInteger qInv() {
      return qInverse;
  }
    
  /**
   * Prints each filled form in hexadecimal. A CRT-only key skips the n, e and d block, so its null
   * fields are never dereferenced.
   */
  public String toString () {
    StringBuffer sb = new StringBuffer("[ ");
    if (hasExponents()) {
      sb.append(" n = ").append(modulus.toString(16));
      sb.append(" e = ").append(publicExponent.toString(16));
      sb.append(" d = ").append(privateExponent.toString(16));
    }
    if (hasCRT()) {
      sb.append(" p = ").append(primeP.toString(16));
      sb.append(" q = ").append(primeQ.toString(16));
      sb.append(" dP = ").append(primeExponentP.toString(16));
      sb.append(" dQ = ").append(primeExponentQ.toString(16));
      sb.append(" qInv = ").append(qInverse.toString(16));
    }
    sb.append(" ]");
    return sb.toString();
  }
}
