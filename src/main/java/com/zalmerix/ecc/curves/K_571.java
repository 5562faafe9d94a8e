package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 571-bit koblitz key based on the binary field.
 * Parameters of the curve sect571k1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "sect571k1".
 */
final public class K_571 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("sect571k1", "1.3.132.0.38", "sect571k1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
