/*
 * Stores the secp224r1 values, including the alias "P-224", as text in one static Properties map.
 * The static block fills it once, and getProperties hands back that same instance.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 224-bit prime key.
 * Parameters of the curve secp224r1.

 * Also known as "P-224".
 */
final public class secp224r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","ffffffffffffffffffffffffffffffff000000000000000000000001");
    curveParams.put("a","fffffffffffffffffffffffffffffffefffffffffffffffffffffffe");
    curveParams.put("b","b4050a850c04b3abf54132565044b0b7d7bfd8ba270b39432355ffb4");
    curveParams.put("seed","bd71344799d5c7fcdc45b59fa3b9ab8f6a948bc5");
    curveParams.put("baseAtX","b70e0cbd6bb4bf7f321390b94a03c1d356c21122343280d6115c1d21");
    curveParams.put("baseAtY","bd376388b5f723fb4c22dfe6cd4375a05a07476444d5819985007e34");
    curveParams.put("n","ffffffffffffffffffffffffffff16a2e0b8f03e13dd29455c5c2a3d");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.33");
    // The alias text contains a hyphen, so any lookup that compares it must use the exact string.
    curveParams.put("alias","P-224");
  }

  /**
   * Because the returned map is the live static field, removing or replacing a key here changes it
   * for everyone.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
