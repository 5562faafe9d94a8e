/*
 * Supplies the secp112r2 value set as ten text entries in a static Properties map. The static
 * block runs before getProperties can first be called, so callers never see a partly filled map.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 * A 112-bit key based on the prime field.
 * Parameters of the curve secp112r2.
 */
final public class secp112r2 implements CurveProps {

  /**
   * There is one instance per loaded class, shared by all callers. Properties extends Hashtable,
   * so lookups match the exact, case-sensitive key.
   */
  private static final Properties curveParams = new Properties();

  static {

    curveParams.put("type","fp");
    curveParams.put("p","db7c2abf62e35e668076bead208b");
    curveParams.put("a","6127c24c05f38a0aaaf65c0ef02c");
    curveParams.put("b","51def1815db5ed74fcc34c85d709");
    curveParams.put("seed","2757a1114d686e6768756151755316c05e0bd4");
    curveParams.put("baseAtX","4ba30ab5e892b4e1649dd0928643");
    curveParams.put("baseAtY","adcd46f5882e3747def36e956e97");
    curveParams.put("n","36df0aafd8b8d7597ca10520d04b");
    curveParams.put("h","4");
    curveParams.put("oid","1.3.132.0.7");
  }

  public Properties getProperties() {
    return curveParams;
  }

}
