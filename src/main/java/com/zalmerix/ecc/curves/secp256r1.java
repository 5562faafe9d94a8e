/*
 * Holds the secp256r1 values, with the alias "P-256", in one static Properties map. The static
 * block fills the map at class initialization, and getProperties returns it to every caller
 * unchanged.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 256-bit prime key.
 * Parameters of the curve secp256r1.

 * Also known as "P-256".
 */
final public class secp256r1 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");
    curveParams.put("p","ffffffff00000001000000000000000000000000ffffffffffffffffffffffff");
    curveParams.put("a","ffffffff00000001000000000000000000000000fffffffffffffffffffffffc");
    curveParams.put("b","5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b");
    curveParams.put("seed","c49d360886e704936a6678e1139d26b7819f7e90");
    curveParams.put("baseAtX","6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296");
    curveParams.put("baseAtY","4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5");
    curveParams.put("n","ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551");
    curveParams.put("h","1");
    // The oid string sits under a different arc from the 1.3.132 values used by most curves here.
    // It is stored as plain dotted text.
    curveParams.put("oid","1.2.840.10045.3.1.7");
    curveParams.put("alias","P-256");
  }

  /**
   * Callers receive the same instance each time, so they should treat it as shared.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
