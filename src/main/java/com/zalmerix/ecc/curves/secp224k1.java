package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 224-bit koblitz key based on the prime field.
 * Parameters of the curve secp224k1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "secp224kA".
 */
final public class secp224k1 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("secp224k1", "1.3.132.0.32", "secp224kA");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
