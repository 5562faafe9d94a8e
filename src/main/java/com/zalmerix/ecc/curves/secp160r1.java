/*
 * Supplies the secp160r1 values, ten entries including a seed, in a static Properties map. The map
 * is built once during class initialization and is shared through getProperties.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 160-bit key based on the prime field.
 * Parameters of the curve secp160r1.
 */
final public class secp160r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

    curveParams.put("type","fp");
    curveParams.put("p","ffffffffffffffffffffffffffffffff7fffffff");
    curveParams.put("a","ffffffffffffffffffffffffffffffff7ffffffc");
    curveParams.put("b","1c97befc54bd7a8b65acf89f81d4d4adc565fa45");
    curveParams.put("seed","1053cde42c14d696e67687561517533bf3f83345");
    curveParams.put("baseAtX","4a96b5688ef573284664698968c38bb913cbfc82");
    curveParams.put("baseAtY","23a628553168947d59dcc912042351377ac5fb32");
    // Like p, n is stored without padding, and n's text is one character longer than p's.
    curveParams.put("n","100000000000000000001f4c8f927aed3ca752257");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.8");
  }

  /**
   * Returns the shared instance, so edits by any caller persist for the life of the loaded class.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
