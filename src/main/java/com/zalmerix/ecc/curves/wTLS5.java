/*
 * Supplies the parameter set for the binary curve wTLS5 as text entries in one static Properties
 * table, built once at class initialization and returned as the same shared object by
 * getProperties.
 */
package com.zalmerix.ecc.curves;

import java.util.Properties;

/**
 *  Curve wTLS5, a binary curve with m = 163 (0xa3).
 */
 
public final class wTLS5 implements com.zalmerix.ecc.curves.CurveProps {

    private static final Properties properties = new Properties();

    static {
        properties.put("type", "f2m");
        properties.put("a", "072546B5435234A422E0789675F432C89435DE5242");
        properties.put("b", "00C9517D06D5240D3CFF38C74B20B6CD4D6F9DD4D9");
        properties.put("baseAtX", "07AF69989546103D79329FCC3D74880F33BBE803CB");
        properties.put("baseAtY", "01EC23211B5966ADEA1D3F87F7EA5848AEF0B7CA9F");
        properties.put("n", "0400000000000000000001E60FC8821CC74DAEAFC1");
        properties.put("h", "2");
        properties.put("m", "a3");
        properties.put("k1", "8");
        properties.put("k2", "2");
        properties.put("k3", "1");
        // No alias entry is set, so getProperty("alias") on this table yields null.
        properties.put("oid", "1.2.840.10045.3.0.1");
    }

    public Properties getProperties(){
        return properties;
    }

}
