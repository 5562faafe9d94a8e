/*
 * Computes an ECDH shared secret during init. The peer's public point is multiplied by the local
 * private exponent, and also by the cofactor when that option applies. The x coordinate of the
 * result is stored in sharedSecret. Optional shared info from a SharedInfoParameterSpec is stored
 * in otherInfo.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECFactory;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.util.Random;

public final class ECDH extends KeyAgreement {

  /**
   * null leaves the choice to the variant, where variant 32 uses the cofactor; a Boolean from
   * params overrides that choice either way.
   */
  private Boolean useCofactor;

  public ECDH() {
    super("ECDH");
    this.useCofactor = null;
  }

  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    if ((mode != 6) &&
        (mode != 7)) {
      throw new IllegalArgumentException("wrong params");
    }
    // check parameters
    if (params == null || params.length < 2) {
      throw new IllegalArgumentException("wrong params");
    }
    ECPrivateKey priv = (ECPrivateKey)params[0];
    ECPublicKey pub = (ECPublicKey)params[1];
    // Both are cleared so that a params array without them does not keep the values from an
    // earlier init.
    this.useCofactor = null;
    this.otherInfo = null;
    // With three entries, the third is either a Boolean cofactor flag or a
    // SharedInfoParameterSpec; with four, index 2 is shared info and index 3 the flag; other
    // lengths set neither.
    if (params.length == 3 && params[2] != null) {
      if (params[2] instanceof Boolean) {
        this.useCofactor = new Boolean(((Boolean)params[2]).booleanValue());
      } else {
        this.otherInfo = ((SharedInfoParameterSpec)params[2]).getSharedInfo
          (0);
      }
    } else if (params.length == 4) {
      //in case we have a Shared Info object we get the corresponding string
      if (params[2] != null) {
        this.otherInfo = ((SharedInfoParameterSpec)params[2]).getSharedInfo
          (0);
      }
      if (params[3] != null) {
        this.useCofactor = new Boolean(((Boolean)params[3]).booleanValue());
      }
    }
    super.init(mode, params, random);
    ECParams domain = priv.getECParams();
    try {
      ECA sharedPoint = ECFactory.getInstance(domain).createPoint(pub.getX(),
                                        pub.getY());
      sharedPoint = computePoint(sharedPoint, priv.getExp(), domain);
      // A result at infinity resets and throws; that throw is caught below, so the caller still
      // gets an IllegalArgumentException with the same message.
      if (sharedPoint.equals(sharedPoint.getInfinity())) {
          reset();
          throw new IllegalArgumentException("keys are invalid.");
      }
     // the x coordinate as an octet string of the field's length (SEC 1), leading zeros kept
     this.sharedSecret = Conversion.I2OSP(sharedPoint.getX(), (domain.getSize() + 7) / 8);
    } catch (Exception e) {
      reset();
      throw new IllegalArgumentException(e.getMessage());
    }
  } // init

  private ECA computePoint(ECA point, byte[] exp, ECParams params) {
    BigInteger expFF = new BigInteger(1, exp);
    // The scalar is the exponent times the cofactor, reduced mod the point order; exponent 5,
    // cofactor 4 and order 7 give 20 mod 7 = 6.
    if ((useCofactor == null &&
         variant == 32) ||
        Boolean.TRUE.equals(useCofactor)) {
      // multiply by the cofactor as well
      return point.multiply(expFF.multiply(BigInteger.valueOf(params.
          getCofactor())).mod(new BigInteger(1, 
          params.getPointOrder())));
    } else {
      return point.multiply(expFF.mod(new BigInteger(1, 
          params.getPointOrder())));
    }
  }

} // ECDH
