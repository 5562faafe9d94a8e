package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 571-bit key based on the binary field.
 * Parameters of the curve sect571r1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "sect571r1".
 */
final public class B_571 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("sect571r1", "1.3.132.0.39", "sect571r1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
