/*
 * Holds the sect131r2 values, an "f2m" set with the alias "sect131rD", in one static Properties
 * map. The map includes m, k1, k2 and k3, and getProperties hands out the same instance every
 * time.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 131-bit key based on the binary field.
 * Parameters of the curve sect131r2.

 * Also known as "sect131rD".
 */
final public class sect131r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","f2m");
    curveParams.put("a","3e5a88919d7cafcbf415f07c2176573b2");
    curveParams.put("b","4b8266a46c55657ac734ce38f018f2192");
    curveParams.put("seed","985bd3adbad4d696e676875615175a21b43a97e3");
    curveParams.put("baseAtX","356dcd8f2f95031ad652d23951bb366a8");
    curveParams.put("baseAtY","648f06d867940a5366d9e265de9eb240f");
    curveParams.put("n","400000000000000016954a233049ba98f");
    curveParams.put("h","2");
    curveParams.put("m","83");
    // m, k1, k2 and k3 have the same text as in sect131r1. The two sets differ in a, b, seed, base
    // point and n.
    curveParams.put("k1","8");
    curveParams.put("k2","3");
    curveParams.put("k3","2");
    curveParams.put("oid","1.3.132.0.23");
    curveParams.put("alias","sect131rD");
  }

  /**
   * Any change a caller makes to this map lasts for the life of the loaded class.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
