package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 * ECAES encryption: ECES encryption whose output carries a MAC tag.
 */
public final class ECAES extends ECES {
  private byte[] sharedInfo;
  private CryptoTransform mac;
  private int macLen;
  private int offset;

  public ECAES() {
    super("ECAES");
    if (this.variant == 32) {
      this.mac = (CryptoTransform)CryptoManager.getInstance
          (CryptoTransform.TYPE, "HMAC");
      this.mac.init(5,
                    new Object[]{"SHA-1", new byte[] {1}}, null);
    } else {
      this.mac = (CryptoTransform)CryptoManager.getInstance
          (CryptoTransform.TYPE, "SHA-1");
    }
    this.macLen = this.mac.outputSize(0, true);
  }

  private byte[] computeMac(byte[] in, int off, int len, byte[] out,
                            int outOffset, int outLen) {
    try {
      if (this.variant == 16) {
        this.mac.init(5, null, this.rnd);
        this.mac.transform(this.prefix, 0, this.prefix.length, false);
        this.mac.transform(in, off, len, false);
      } else {
        //derive a macLen-byte HMAC key and MAC the data after the header
        byte[] seed = this.randomSource.transform(null, 0, this.macLen, false);
        this.mac.init(5,
                      new Object[]{"SHA-1", seed}, this.rnd);
        if (this.mode == 4) {
            this.mac.transform(out, outOffset + this.offset,
                    outLen - this.macLen - this.offset, false);
        } else {
            this.mac.transform(out, outOffset + this.offset,
                    outLen - this.offset, false);
        }
      }
      if (this.sharedInfo != null) {
        this.mac.transform(this.sharedInfo, 0, this.sharedInfo.length, false);
      }
      return this.mac.transform(null, 0, 0, true);
    } catch (Exception e) {
      throw new IllegalStateException("cannot generate MAC tag.");
    }
  }

  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    super.init(mode, params, random);
    this.offset = this.headerLength;
    if (params.length >= 2) {
      if (params[1] != null && (params[1] instanceof SharedInfoParameterSpec)) {
        sharedInfo = ((SharedInfoParameterSpec)params[1]).getSharedInfo(1);
      }
    }
  }

  public boolean isIncremental() {
    return false;
  }

  public int outputSize(int inLen, boolean terminate)
    throws IllegalStateException {
    if (terminate) {
      int temp = super.outputSize(inLen, terminate);
      if (temp == 0) {
        return 0;
      }
      if (mode == 3) {
        return temp + this.macLen;
      } else {
        //in case input is < macLen
        int temp_ = temp - this.macLen;
        return temp_ >0?temp_:0;
      }
    } else {
      return 0;
    }
  }

  /**
   * Helper function which moves the MAC Tag into its place within the buffer.
   *
   */
  private void moveTag(byte[] buffer, int bufferOffset, int bufferLen) {
    if (this.variant == 16) {
      byte[] array = new byte[macLen];
      //the tag follows the header; move it behind the data
      if (mode == 4) {
        System.arraycopy(buffer, bufferOffset + offset, array, 0,
                         macLen);
        for (int i = bufferOffset + offset;
             i < bufferOffset + bufferLen - macLen; i++) {
          buffer[i] = buffer[i + macLen];
        }
        //now move the former mac at the end of the buffer
        int tempOffset = bufferOffset + bufferLen - macLen;
        System.arraycopy(array, 0, buffer, tempOffset, macLen);
      } else {
        //we push the data by macLen and put the tag right after the header
        System.arraycopy(buffer, bufferOffset + bufferLen - macLen, array, 0,
                         macLen);
        for (int i = bufferOffset + bufferLen - macLen - 1;
             i >= bufferOffset + offset; i--) {
          buffer[i + macLen] = buffer[i];
        }
        System.arraycopy(array, 0, buffer, bufferOffset + offset, macLen);
      }
    }
  }

  public void reset() {
    super.reset();
    this.sharedInfo = null;
    this.mac.reset();
    this.offset = 0;
  }

  public int transform(
          byte[] in,
          int inOffset,
          int inLen,
          byte[] out,
          int outOffset,
          boolean terminate)
    throws IllegalArgumentException, IllegalStateException {
    if (this.mode == 4) {
      //make a copy of the input in a local buffer
      byte[] buffer = new byte[inLen];
      System.arraycopy(in, inOffset, buffer, 0, inLen);
      if (this.offset < 0) {
        //adjust offset
        if (buffer[0] > 3) {
          this.offset += this.offset + 1;
        }
        this.offset = -this.offset;
      }
      //put the Mac tag in its place so we can decrypt
      this.moveTag(buffer, 0, buffer.length);
      int temp = super.transform(buffer, 0, buffer.length - this.macLen, out,
                                 outOffset, terminate);
      //the output value up here is only the length, the output is 'out'
      //recompute the MAC and compare it with the received tag
      byte[] macTemp = computeMac(out, outOffset, temp, buffer, 0,
                                  buffer.length);
      int len = buffer.length - this.macLen;
      int diff = 0;
      for (int i = 0; i < macTemp.length; i++) {
          diff |= macTemp[i] ^ buffer[len++];
      }
      if (diff != 0) {
        throw new IllegalArgumentException("invalid mac tag");
      }
      return temp;
    } else {
      int temp = super.transform(in, inOffset, inLen, out, outOffset,
                                 terminate);
      if (this.macLen > (out.length - (outOffset + temp))) {
        throw new IllegalArgumentException("output buffer too short.");
      }
      byte[] tempMac = computeMac(in, inOffset, inLen, out, outOffset, temp);
      System.arraycopy(tempMac, 0, out, outOffset + temp, macLen);
      moveTag(out, outOffset, temp + macLen);
      return temp + this.macLen;
    }
  }
} // ECAES
