/*
 * Stores the sect193r1 values, alias "sect193rA", in a static Properties map. It is an "f2m" set
 * with m and a single k1, and no k2 or k3, filled once at class initialization.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 193-bit key based on the binary field.
 * Parameters of the curve sect193r1.

 * Also known as "sect193rA".
 */
final public class sect193r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    curveParams.put("a","17858feb7a98975169e171f77b4087de098ac8a911df7b01");
    curveParams.put("b","fdfb49bfe6c3a89facadaa7a1e5bbc7cc1c2e5d831478814");
    curveParams.put("seed","103faec74d696e676875615175777fc5b191ef30");
    curveParams.put("baseAtX","1f481bc5f0ff84a74ad6cdf6fdef4bf6179625372d8c0c5e1");
    curveParams.put("baseAtY","25e399f2903712ccf3ea9e3a1ad17fb0b3201b6af7ce1b05");
    curveParams.put("n","1000000000000000000000000c7f34a778f443acc920eba49");
    curveParams.put("h","2");
    curveParams.put("m","c1");
    // k1 is a single character here, so these texts follow no fixed length.
    curveParams.put("k1","f");
    curveParams.put("oid","1.3.132.0.24");
    curveParams.put("alias","sect193rA");
  }

  /**
   * Returns the shared map; changes made through it are seen everywhere.
   */
  public Properties getProperties() {
    return curveParams;
  }
}
