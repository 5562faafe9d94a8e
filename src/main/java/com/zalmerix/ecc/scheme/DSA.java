/*
 * Signs and verifies messages with DSA using byte-array key parts. init stores four key parts and
 * reads the first two as the prime modulus and the subgroup order. transform feeds message bytes
 * into a SHA-1 hash, or takes the caller's bytes as the digest when hashType is 18. The
 * terminating transform call in mode 1 computes r and s and encodes them with the codec. In mode
 * 2, transform only collects data, and verify then finishes the digest and checks a decoded
 * signature.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Random;

public final class DSA extends CryptoTransform {
  private int format, conformance, hashType;
  /**
   * Indexes 0 to 3 hold, as used below, the prime, the order, the base raised in verify, and a key
   * value that signing multiplies by r and verifying raises to mu2; all are read as unsigned
   * big-endian magnitudes.
   */
  private byte[][] keyParts;
  private CryptoCodec codec;
  private CryptoTransform hashTransform;
  /**
   * Parsed from keyParts[0] and keyParts[1] in init and set to null by reset; signing and
   * verifying reduce values modulo these.
   */
  private BigInteger prime, order;
  // digest of the message; supplied directly by the caller when hashType
  // is 18, otherwise computed by hashTransform
  private byte[] digest;

  public DSA() {
    super("DSA");
    this.keyParts = new byte[4][];
    // Read once in the constructor, so a later change to SystemConfig does not affect an instance
    // that already exists.
    this.hashType = SystemConfig.getConfig().getHashType();
    this.format = SystemConfig.getConfig().getFormat();
    this.conformance = SystemConfig.getConfig().getConformance();
    this.hashTransform =
      (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-1");
    this.codec = CryptoCodec.getInstance
      ("DSA", this.format);
  }

  /**
   * Counts the significant bits of an unsigned big-endian number by skipping leading zero bytes,
   * then adding 8 for each byte after the first nonzero one plus the position of that byte's top
   * set bit; {0x00, 0x05} gives 0 + 3 = 3, and an all-zero array gives 0.
   */
  private static int bitLength(byte[] array) {
    if (array == null) {
        throw new IllegalArgumentException("array is null");
    }
    int i = 0;
    while ((i < array.length) && (array[i] == 0)) {
        i++;
    }
    if (i == array.length) {
        return 0;
    } else {
        int j = (array.length - i - 1) * 8;
        for (int k = 7; k >= 0; k--) {
          if (((array[i] >>> k) & 1) == 1) {
            return j += k + 1;
          }
        }
        return j;
    }
  } // bitLength

  private byte[] computeDigest() {
    // With hashType 17 the digest is finished from everything fed to hashTransform; any other
    // value returns digest as transform last set it, which can still be null.
    if (hashType == 17) {
      //this.digest is meant to be now the hash which is signed
      this.digest = hashTransform.transform(null, 0, 0, true);
    }
    return this.digest;
  }

  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    boolean valid = false;
    // Clearing first drops the key parts and digest of any earlier use before the new parameters
    // are stored.
    this.reset();
    super.init(mode, params, random);
    // Mode 1 signs and needs a random source for the per-signature key; mode 2 verifies; any other
    // mode, or null params, resets and throws.
    if (params != null) {
      if (((mode == 1) && (random != null)) ||
          (mode == 2)) {
        valid = true;
      }
    }
    if (valid == false) {
      this.reset();
      throw new IllegalArgumentException("wrong params");
    }
    // Restarts the SHA-1 state so the message hash begins with this init.
    this.hashTransform.init(5, null, random);
    // params must hold at least four byte arrays; a shorter array or another element type fails
    // with the usual index or cast exception.
    keyParts[0] = (byte[])params[0];
    keyParts[1] = (byte[])params[1];
    keyParts[2] = (byte[])params[2];
    keyParts[3] = (byte[])params[3];
    try {
      // A null prime or order part makes the BigInteger constructor throw, which is reported below
      // as IllegalStateException.
      this.prime = new BigInteger(1, keyParts[0]);
      this.order = new BigInteger(1, keyParts[1]);
    } catch (Exception e) {
      e.printStackTrace();
      throw new IllegalStateException("cannot calculate signature.");
    }
  } // init

  public boolean isVerifiable() {
    return true;
  }

  public int outputSize(int inLen, boolean terminate)
    throws IllegalStateException {
    if ((mode != 1) &&
        (mode != 2)) {
      throw new IllegalStateException("wrong mode");
    }
    // Only the terminating call in mode 1 emits output; intermediate calls and every mode 2 call
    // report 0.
    if (terminate == false ||
        (terminate == true && mode == 2)) {
      return 0;
    }
    int lengthSig = 0;
    // Format 10 gives 40 bytes, two 20-byte integers; format 11 gives 49; any other format reports
    // 0.
    if (format == 10) {
      lengthSig = 40;
    } else if (format == 11) {
      lengthSig = 49;
    } else {
      return 0;
    }
    return lengthSig;
  }

  public void reset() {
    super.reset();
    hashTransform.reset();

    // The digest bytes are overwritten with zeros before the reference is dropped, so the old
    // array no longer holds the hash.
    if (digest != null) {
        for (int i=0; i<digest.length; i++) {
            digest[i] = 0;
        }
        digest = null;
    }

    for (int i=0; i<keyParts.length; i++)
      if (keyParts[i] != null) {
        keyParts[i] = null;
      }
    this.prime = null;
    this.order = null;
  }

  public int transform(
          byte[] in,
          int inOffset,
          int inLen,
          byte[] out,
          int outOffset,
          boolean terminate)
    throws IllegalArgumentException, IllegalStateException {
    if ((mode != 1) &&
        (mode != 2)) {
      throw new IllegalStateException("wrong mode");
    }
    if (in != null) {
      // With hashType 18 each call replaces digest with that call's input, so only the last block
      // supplied is used as the hash.
      if (hashType == 18) {
        digest = new byte[inLen];
        System.arraycopy(in, inOffset, digest, 0, inLen);
      } else {
        hashTransform.transform(in, inOffset, inLen, false);
      }
    }
    // In mode 2 data is only collected here; the signature is checked later by verify.
    if (terminate == false || (terminate == true &&
                               mode == 2)) {
      return 0;
    }
    {
      BigInteger hash = new BigInteger(1, computeDigest()).mod(order);
      // A fresh DSAKEYGEN result built from the prime, order and base with rnd supplies k from
      // output[0]; output[1], reduced mod prime and then mod order, becomes r.
      CryptoTransform tmp =
          (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE,
          "DSAKEYGEN");
      tmp.init(5, new Object[] {this.keyParts[0],
               this.keyParts[1],
               this.keyParts[2]}, rnd);
      Object[] output = (Object[]) tmp.transformToObject(null, 0, 0, true);

      BigInteger k =
          (new BigInteger(1, (byte[]) output[0])).mod(this.order);

      BigInteger r =
          ((new BigInteger(1, (byte[]) output[1 ]))
           .mod(this.prime)).mod(this.order);
      // In signing, keyParts[3] is the exponent x in the formula below.
      BigInteger s = new BigInteger(1, this.keyParts[3]).mod(this.order);

      //s = (x*r + hash)/k mod q
      s = k.modInverse(order).multiply(s.multiply(r).add(hash)).mod(order);

      //convert r and s to 20-byte arrays for the codec input
      byte[] firstInt = r.toByteArray();
      // toByteArray gives the shortest two's-complement form, which is 21 bytes when bit 159 is
      // set because of a leading sign byte that is dropped here; values under 20 bytes are
      // left-padded with zeros, so r = 1 gives {0x01}, copied to index 19.
      byte[] firstInt_ = new byte[20];
      if (firstInt.length == 21) {
        System.arraycopy(firstInt, 1, firstInt_, 0, 20);
      } else if (firstInt.length < 20) {
        System.arraycopy(firstInt, 0, firstInt_, 20 - firstInt.length,
                         firstInt.length);
      } else if (firstInt.length == 20) {
        firstInt_ = firstInt;
      }
      byte[] secondInt = s.toByteArray();
      byte[] secondInt_ = new byte[20];
      if (secondInt.length == 21) {
        System.arraycopy(secondInt, 1, secondInt_, 0, 20);
      } else if (secondInt.length < 20) {
        System.arraycopy(secondInt, 0, secondInt_, 20 - secondInt.length,
                         secondInt.length);
      } else if (secondInt.length == 20) {
        secondInt_ = secondInt;
      }

      // The codec receives r without terminating and s with terminating; element 1 of the second
      // result is the encoded signature.
      codec.init(1, null);
      codec.codecToObject(firstInt_, 0, firstInt_.length, false);
      byte[] sigTemp =
          (byte[]) codec.codecToObject(secondInt_, 0, secondInt_.length,
                                       true)[1];
      // Checked before copying, so out is left untouched when it cannot hold the signature.
      if ((out.length - (outOffset)) < sigTemp.length) {
        throw new IllegalArgumentException("output buffer too short.");
      }
      System.arraycopy(sigTemp, 0, out, outOffset, sigTemp.length);
      return sigTemp.length;
    }
  }

  public boolean verify(byte[] signature, int offset, int length) {
    if (mode != 2) {
      throw new IllegalStateException("wrong mode.");
    }
    // Decoding yields r and s at elements 1 and 2; computeDigest finishes the hash fed during the
    // mode 2 transform calls, so those calls must come first.
    this.codec.init(2, null);
    Object[] output = this.codec.codecToObject(signature, offset,
                                               length, true);
    BigInteger hash = new BigInteger(1, computeDigest()).mod(order);
    BigInteger r = new BigInteger(1, (byte[])output[1]);
    BigInteger s = new BigInteger(1, (byte[])output[2]);
    // r and s must lie strictly between 0 and the order, which rejects s = 0 before modInverse;
    // for order 11, s = 10 passes and s = 11 fails.
    if (r.signum() <= 0 || r.compareTo(order) >= 0 ||
        s.signum() <= 0 || s.compareTo(order) >= 0) {
      return false;
    }
    // s now holds s^-1 mod order; mu1 and mu2 are the exponents for the base and for the key
    // value.
    s = s.modInverse(order);
    BigInteger mu1 = hash.multiply(s);
    BigInteger mu2 = r.multiply(s);
    BigInteger p = new BigInteger(1, keyParts[2]).mod(prime)
        .modPow(mu1, prime);
    BigInteger y = new BigInteger(1, keyParts[3]).mod(prime)
        .modPow(mu2, prime);
    //if r == (g^{mu1}*y^{mu2} mod p) mod q --> true
    //else false
    return p.multiply(y).mod(prime).mod(this.order).equals(r);
  }

} // DSA
