package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 409-bit key based on the binary field.
 * Parameters of the curve sect409r1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "sect409r1".
 */
final public class B_409 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("sect409r1", "1.3.132.0.37", "sect409r1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
