/*
 * Holds the secp192r1 values, with an "alias" entry, in a static Properties map filled at class
 * initialization. getProperties returns it without copying.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 192-bit key based on the prime field.
 * Parameters of the curve secp192r1.

 * Also known as "secp192rA".
 */
final public class secp192r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","fffffffffffffffffffffffffffffffeffffffffffffffff");
    curveParams.put("a","fffffffffffffffffffffffffffffffefffffffffffffffc");
    curveParams.put("b","64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1");
    curveParams.put("seed","3045ae6fc8422f64ed579528d38120eae12196d5");
    curveParams.put("baseAtX","188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012");
    // The values are not padded to a fixed width: this baseAtY is 47 characters while p is 48. Any
    // code that needs fixed-length bytes has to pad for itself.
    curveParams.put("baseAtY","7192b95ffc8da78631011ed6b24cdd573f977a11e794811");
    curveParams.put("n","ffffffffffffffffffffffff99def836146bc9b1b4d22831");
    curveParams.put("h","1");
    curveParams.put("oid","1.2.840.10045.3.1.1");
    curveParams.put("alias","secp192rA");
  }

  /**
   * Callers share this one mutable map.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
