/*
 * Signs and verifies with ECDSA. init takes an EC key, sets up an FP field factory whose modulus
 * is the curve's point order, and fetches the generator, plus the public point in mode 2.
 * transform feeds message bytes to SHA-1, or takes them as the digest when hashType is 18. The
 * terminating call in mode 1 draws a fresh key pair from KEYGEN, computes r and s modulo the order
 * and encodes them. verify decodes r and s, checks their range and compares r with the x
 * coordinate of u1*G + u2*Q reduced mod the order.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECException;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Random;

public final class ECDSA extends ECTransform {
  /**
   * Cast to ECPublicKey in init for mode 2 and to ECPrivateKey when signing, so the key type must
   * match the mode.
   */
  private ECKey key;
  private int hashType;
  /**
   * Field modulo the point order; the hash, r, s, u1 and u2 are all built from it.
   */
  private FFFactory fieldFactory;
  private CryptoCodec codec;
  private ECA publicPoint;
  private ECA basePoint;
  private byte[] digest;
  private CryptoTransform hashTransform;

  public ECDSA() {
    super("ECDSA");
    this.hashTransform =
      (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "SHA-1");
    this.hashType = SystemConfig.getConfig().getHashType();
    this.codec = CryptoCodec.getInstance
      ("ECDSA", this.format);
  }

  /**
   * Counts significant bits of an unsigned big-endian number: {0x00, 0x05} skips one zero byte,
   * adds 0 full bytes and the top set bit position 3, giving 3; an all-zero array gives 0.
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

  /**
   * True only for 0 < value < n with value read as unsigned; for n = 7, 6 passes while 0 and 7
   * fail.
   */
  private static boolean isInRange(byte[] value, BigInteger n) {
    BigInteger v = new BigInteger(1, value);
    return v.signum() > 0 && v.compareTo(n) < 0;
  }

  private byte[] computeDigest() {
    if (hashType == 17) {
      //this.digest is meant to be now the hash which is signed
      this.digest = hashTransform.transform(null, 0, 0, true);
    }
    // Variant 16 treats the digest as 160 bits and clears its top (161 - nBits) bits; for nBits =
    // 150, diff = 11, byte 0 is zeroed and byte 1 masked with (1 << 5) - 1 = 0x1F, leaving 149
    // bits; with nBits of 161 or more nothing is cleared.
    if (this.variant == 16) {
      // clear the leading bits of the 160-bit hash according to the
      // bit length of the point order
      int nBits =
        ECDSA.bitLength(this.key.getECParams().getPointOrder());
      int diff = (160 - nBits) + 1;
      if (diff >= 1) {
        for (int i = 0; i < diff/8; i++) {
          this.digest[i] = 0;
        }
        if (diff % 8 != 0) {
          this.digest[diff/8] = (byte)(this.digest[diff/8]
                                  & (byte)((1<<(8-diff%8)) - 1));
        }
      }
    }
    return this.digest;
  }

  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    boolean valid = false;
    // reset first discards the key, the points and the hash state of any earlier use.
    this.reset();
    super.init(mode, params, random);
    if (params != null) {
      // Mode 1 signs and needs a random source; mode 2 verifies; anything else resets and throws.
      if (((mode == 1) && (random != null)) ||
          (mode == 2)) {
        valid = true;
      }
    }
    if (valid == false) {
      this.reset();
      throw new IllegalArgumentException("wrong params");
    }
    this.hashTransform.init(5, null, random);
    this.key = (ECKey)params[0];
    try {
      ECFactory eca = ECFactory.getInstance(this.key.getECParams());
      this.fieldFactory = FFFactory.getInstance("FP");
      // From here on every FF built by fieldFactory is an element modulo the point order.
      this.fieldFactory.setModulus(this.key.getECParams().getPointOrder(), null);
      this.basePoint = eca.getGenerator();
      // Only verification needs the public point; in mode 1 publicPoint stays null.
      if (mode == 2) {
        publicPoint = eca.createPoint(((ECPublicKey)this.key).getX(),
                            ((ECPublicKey)this.key).getY());
      }
    } catch (ECException ecE) {
      this.reset();
      throw new IllegalStateException("cannot do ec operations.");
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
    if (terminate == false ||
        (terminate == true && mode == 2)) {
      return 0;
    }
    // Bytes per integer are the order's bit length rounded up; a 163-bit order gives 21, so format
    // 10 yields 42 bytes and format 11 yields 51.
    int bytelen = ((bitLength(this.key.getECParams().getPointOrder())+7)/8);
    int lengthSig = 0;
    if (format == 10) {
      lengthSig = bytelen*2;
    } else if (format == 11) {
      lengthSig = bytelen*2 + 9;
    } else {
      return 0;
    }
    return lengthSig;
  }

  public void reset() {
    super.reset();
    this.key = null;
    this.fieldFactory = null;
    this.hashTransform.reset();
    this.basePoint = null;
    this.publicPoint = null;
  }

  public int transform(
          byte[] in,
          int inOffset,
          int inLen,
          byte[] out,
          int outOffset,
          boolean terminate)
    throws IllegalArgumentException, IllegalStateException {
    ECA publicECA = null;
    FF hashFF = null;
    if ((mode != 1) &&
        (mode != 2)) {
      throw new IllegalStateException("wrong mode");
    }
    if (in != null) {
      // With hashType 18 each call replaces digest with its input; otherwise the bytes accumulate
      // in the SHA-1 state.
      if (hashType == 18) {
        digest = new byte[inLen];
        System.arraycopy(in, inOffset, digest, 0, inLen);
      } else {
        hashTransform.transform(in, inOffset, inLen, false);
      }
    }
    if (terminate == false || (terminate == true &&
                               mode == 2)) {
      return 0;
    }
    //compute SHA-1 over data if it wasn't precomputed
    hashFF = this.fieldFactory.fromBytes(this.computeDigest());
    FF k;
    try {
      // Each signature draws a new key pair from KEYGEN over the same domain with rnd: the
      // exponent of output[0] becomes k, and the point of output[1] gives r.
      CryptoTransform keyGen = (CryptoTransform) CryptoManager.getInstance(
          CryptoTransform.TYPE, "KEYGEN");
      keyGen.init(5, new Object[] {
                  this.key.getECParams() }, this.rnd);
      Object[] output = (Object[]) keyGen.transformToObject(null, 0, 0, true);
      FFFactory fieldFactory_ = FFFactory.getInstance("FP");
      fieldFactory_.setModulus(this.key.getECParams().getPointOrder(), null);
      k = fieldFactory_.fromBytes(((ECPrivateKey) output[0]).getExp());
      ECA eca =
          ECFactory.getInstance(this.key.getECParams()).createPoint(((ECPublicKey) output[1
          ]).getX(),
                                                ((ECPublicKey) output[1]).
                                                getY());
      publicECA = eca;
    }
    catch (ECException ecE) {
      // reset clears the key, so init must be called again before this instance is used after the
      // failure.
      this.reset();
      throw new IllegalStateException("cannot do ec operations.");
    }
    // r is the x coordinate of the fresh point taken in the order's field.
    FF r = this.fieldFactory.fromBytes(publicECA.getX().toByteArray());
    FF d = this.fieldFactory.fromBytes( ( (ECPrivateKey) this.key).getExp());
    //this is k^{-1}*(hash + d *r) mod n
    FF s = k.inverse().multiply(d.multiply(r).add(hashFF));
    //let's create the codec input
    byte[] firstInt = r.toByteArray();
    byte[] secondInt = s.toByteArray();
    this.codec.init(1, null);
    this.codec.codecToObject(firstInt, 0, firstInt.length, false);
    byte[] sigTemp = (byte[])this.codec.codecToObject(secondInt, 0,
        secondInt.length, true)[1];
    if ((out.length - (outOffset)) < sigTemp.length) {
      throw new IllegalArgumentException("output buffer too short.");
    }
    System.arraycopy(sigTemp, 0, out, outOffset, sigTemp.length);
    return sigTemp.length;
  }

  public boolean verify(byte[] signature, int offset, int length) {
    if (mode != 2) {
      throw new IllegalStateException("wrong mode.");
    }
    this.codec.init(2, null);
    // Decoding yields r at element 1 and s at element 2.
    Object[] obj = this.codec.codecToObject(signature, offset,
                                            length, true);
    byte[] r = (byte[])obj[1];
    byte[] s = (byte[])obj[2];
    BigInteger n = new BigInteger(1, this.key.getECParams().getPointOrder());
    // r or s out of range is rejected before s is inverted, which excludes s = 0.
    if (!isInRange(r, n) || !isInRange(s, n)) {
      return false;
    }
    // computeDigest finishes the hash of the data fed during mode 2 transform calls, so those
    // calls must come before verify.
    FF Bm = this.fieldFactory.fromBytes(this.computeDigest());
    FF Br = this.fieldFactory.fromBytes(r);
    FF Bs = this.fieldFactory.fromBytes(s).inverse();
    FF u1 = Bm.multiply(Bs);
    FF u2 = Br.multiply(Bs);
    // u1*G + u2*Q
    ECA mod2 = basePoint
    .multiplyAdd(u1.getValue(), publicPoint, u2.getValue());
    // The signature holds when the x coordinate of the combined point, taken modulo the order,
    // equals r.
    return this.fieldFactory.fromBytes(mod2.getX().toByteArray()).equals(Br);
  }

} // ECDSA
