/*
 * Provides the secp128r2 values, including an "alias" entry, through a static Properties map
 * filled once at class initialization. getProperties returns that same map each time.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 128-bit key based on the prime field.
 * Parameters of the curve secp128r2.

 * Also known as "secp128rB".
 */
final public class secp128r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

    // The order of these puts has no effect, because Hashtable keeps no insertion order. Putting
    // the same key twice would keep only the later value.
    curveParams.put("type","fp");
    curveParams.put("p","fffffffdffffffffffffffffffffffff");
    curveParams.put("a","d6031998d1b3bbfebf59cc9bbff9aee1");
    curveParams.put("b","5eeefca380d02919dc2c6558bb6d8a5d");
    curveParams.put("seed","4d696e67687561517512d8f03431fce63b88f4");
    curveParams.put("baseAtX","7b6aa5d85e572983e6fb32a7cdebc140");
    curveParams.put("baseAtY","27b6916a894d3aee7106fe805fc34b44");
    curveParams.put("n","3fffffff7fffffffbe0024720613b5a3");
    curveParams.put("h","4");
    curveParams.put("oid","1.3.132.0.29");
    curveParams.put("alias","secp128rB");
  }

  /**
   * Callers get the live shared map, not a copy.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
