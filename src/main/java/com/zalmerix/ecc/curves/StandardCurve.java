package com.zalmerix.ecc.curves;

import java.math.BigInteger;
import java.util.Properties;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Fills the properties of a curve class from the standard domain parameters (SEC 2, FIPS 186)
 * in BouncyCastle's named curve table, in the keys and hex form the other curve classes use.
 */
final class StandardCurve {

    private StandardCurve() {
    }

    static Properties properties(String secName, String oid, String alias) {
        X9ECParameters x9 = ECNamedCurveTable.getByName(secName);
        ECCurve curve = x9.getCurve();
        ECPoint g = x9.getG().normalize();
        Properties props = new Properties();
        if (curve instanceof ECCurve.F2m) {
            ECCurve.F2m f2m = (ECCurve.F2m) curve;
            props.put("type", "f2m");
            props.put("m", Integer.toHexString(f2m.getM()));
            props.put("k1", Integer.toHexString(f2m.getK1()));
            if (!f2m.isTrinomial()) {
                props.put("k2", Integer.toHexString(f2m.getK2()));
                props.put("k3", Integer.toHexString(f2m.getK3()));
            }
        } else {
            props.put("type", "fp");
            props.put("p", curve.getField().getCharacteristic().toString(16));
        }
        props.put("a", curve.getA().toBigInteger().toString(16));
        props.put("b", curve.getB().toBigInteger().toString(16));
        if (x9.getSeed() != null) {
            props.put("seed", new BigInteger(1, x9.getSeed()).toString(16));
        }
        props.put("baseAtX", g.getAffineXCoord().toBigInteger().toString(16));
        props.put("baseAtY", g.getAffineYCoord().toBigInteger().toString(16));
        props.put("n", x9.getN().toString(16));
        props.put("h", x9.getH().toString(16));
        props.put("oid", oid);
        props.put("alias", alias);
        return props;
    }
}
