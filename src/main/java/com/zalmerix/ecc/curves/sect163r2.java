/*
 * Gives the sect163r2 values, alias "B-163", as an "f2m" set in one static Properties map. It
 * holds m plus k1, k2 and k3 and is filled before getProperties can first return it.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 163-bit key based on the binary field.
 * Parameters of the curve sect163r2.

 * Also known as "B-163".
 */
final public class sect163r2 implements CurveProps {

  private static final Properties curveParams = new Properties();

  static {

    curveParams.put("type","f2m");
    curveParams.put("a","1");
    curveParams.put("b","20a601907b8c953ca1481eb10512f78744a3205fd");
    curveParams.put("seed","85e25bfe5c86226cdb12016f7553f9d0e693a268");
    // The point, n and baseAtY texts here keep leading zeros, unlike most other sets, so string
    // lengths cannot be compared across curves.
    curveParams.put("baseAtX","03f0eba16286a2d57ea0991168d4994637e8343e36");
    curveParams.put("baseAtY","00d51fbc6c71a0094fa2cdd545b11c5c0c797324f1");
    curveParams.put("n","040000000000000000000292fe77e70c12a4234c33");
    curveParams.put("h","2");
    curveParams.put("m","a3");
    curveParams.put("k1","7");
    curveParams.put("k2","6");
    curveParams.put("k3","3");
    curveParams.put("oid","1.3.132.0.15");
    curveParams.put("alias","B-163");
  }

  /**
   * The same mutable instance goes to every caller.
   */
  public Properties getProperties() {
    return curveParams;
  }

}
