/*
 * Stores the secp128r1 values in one static Properties map returned by getProperties. Besides the
 * type, field and point entries, it carries an "alias" entry that holds the name given in the
 * class comment.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 128-bit key based on the prime field.
 * Parameters of the curve secp128r1.

 * Also known as "secp128rA".
 */
final public class secp128r1 implements CurveProps {

  /**
   * Eleven keys are set below. getProperty returns null for any other key, including a misspelled
   * one.
   */
  private static final Properties curveParams = new Properties();

  static {
    curveParams.put("type","fp");

    // Values are hex-digit text with no 0x prefix and no fixed width.
    curveParams.put("p","fffffffdffffffffffffffffffffffff");
    curveParams.put("a","fffffffdfffffffffffffffffffffffc");
    curveParams.put("b","e87579c11079f43dd824993c2cee5ed3");
    curveParams.put("seed","e0d4d696e6768756151750cc03a4473d03679");
    curveParams.put("baseAtX","161ff7528b899b2d0c28607ca52c5b86");
    curveParams.put("baseAtY","cf5ac8395bafeb13c02da292dded7a83");
    curveParams.put("n","fffffffe0000000075a30d1b9038a115");
    curveParams.put("h","1");
    curveParams.put("oid","1.3.132.0.28");
    curveParams.put("alias","secp128rA");
  }

  public Properties getProperties() {
    return curveParams;
  }

}
