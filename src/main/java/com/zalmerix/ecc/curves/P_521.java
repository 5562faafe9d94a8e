package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 521-bit prime key.
 * Parameters of the curve secp521r1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "secp521r1".
 */
final public class P_521 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("secp521r1", "1.3.132.0.35", "secp521r1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
