package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 409-bit koblitz key based on the binary field.
 * Parameters of the curve sect409k1 (SEC 2), taken from BouncyCastle's table.
 *
 * Also known as "sect409k1".
 */
final public class K_409 implements CurveProps {

  private static final Properties curveParams =
      StandardCurve.properties("sect409k1", "1.3.132.0.36", "sect409k1");

  /**
   * Returns the live static table; callers must not modify it.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
