package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 384-bit prime key.
 * Parameters of the curve secp384r1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "secp384r1".
 */
final public class P_384 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("secp384r1", "1.3.132.0.34", "secp384r1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
