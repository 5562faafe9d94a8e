package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.jcae.ECPublicKey;
import com.zalmerix.ecc.scheme.CurveList;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FFParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.Key;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.KeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * Translates EC keys and domain parameters between the toolkit (com.zalmerix.ecc) and the JDK
 * (java.security.spec, java.security.interfaces). The EC key specs the key codecs hand over are
 * the JDK's on both sides, so those pass through unchanged.
 */
public final class JDK1_5Translator {

    private static final JDK1_5Translator INSTANCE = new JDK1_5Translator();

    private JDK1_5Translator() {
    }

    public static JDK1_5Translator getInstance() {
        return INSTANCE;
    }

    /** A JDK EC key spec, for encoding by the toolkit's codec. */
    public KeySpec translateECKeySpec_1_5_to_1_3(KeySpec ks) {
        return ks;
    }

    /** A decoded EC key spec, for the JDK's key factories. */
    public KeySpec translateECKeySpec_1_3_to_1_5(KeySpec ks) {
        return ks;
    }

    /** A JDK EC public key as a toolkit key (whose parameters carry the curve OID). */
    public Key translateECKey_1_5_to_1_3(Key key) {
        java.security.interfaces.ECPublicKey k = (java.security.interfaces.ECPublicKey) key;
        FFParameterSpec params = toToolkit(k.getParams());
        PointSpec point = new PointSpec(k.getW().getAffineX().toByteArray(),
            k.getW().getAffineY().toByteArray(), params);
        return new ECPublicKey(new com.zalmerix.ecc.spec.ECPublicKeySpec(
            SystemConfig.RAW, SystemConfig.UNCOMPRESSED, point, params));
    }

    /** The JDK form of toolkit domain parameters. */
    public static ECParameterSpec toJava(ECParams p) {
        ECField field;
        if (p instanceof FpParams) {
            field = new ECFieldFp(new BigInteger(1, ((FpParams) p).getPrime()));
        } else {
            int[] basis = ((F2mParams) p).getBasis();
            int[] ks = new int[basis.length];
            for (int i = 0; i < basis.length; i++) {
                ks[i] = basis[basis.length - 1 - i];
            }
            field = new ECFieldF2m(p.getSize(), ks);
        }
        EllipticCurve curve = new EllipticCurve(field, new BigInteger(1, p.getA()),
            new BigInteger(1, p.getB()), p.getSeed());
        ECPoint g = new ECPoint(new BigInteger(1, p.getPoint().getX()),
            new BigInteger(1, p.getPoint().getY()));
        return new ECParameterSpec(curve, g, new BigInteger(1, p.getPointOrder()), p.getCofactor());
    }

    /**
     * The toolkit form of JDK domain parameters: the toolkit's named curve when the parameters
     * are those of a named curve, else the explicit parameters without a name.
     */
    public static FFParameterSpec toToolkit(ECParameterSpec s) {
        ASN1ObjectIdentifier oid = ECUtil.getNamedCurveOid(EC5Util.convertSpec(s));
        if (oid != null) {
            try {
                ECParams named = CurveList.byOID(oid.getId());
                if (named instanceof FFParameterSpec) {
                    return (FFParameterSpec) named;
                }
            } catch (IllegalArgumentException e) {
                // not among the toolkit's curves: explicit parameters below
            }
        }
        EllipticCurve c = s.getCurve();
        byte[] a = c.getA().toByteArray();
        byte[] b = c.getB().toByteArray();
        byte[] gx = s.getGenerator().getAffineX().toByteArray();
        byte[] gy = s.getGenerator().getAffineY().toByteArray();
        byte[] n = s.getOrder().toByteArray();
        String id = (oid == null) ? null : oid.getId();
        if (c.getField() instanceof ECFieldFp) {
            return new FpParameterSpec(a, b, c.getSeed(), gx, gy, n, s.getCofactor(),
                ((ECFieldFp) c.getField()).getP().toByteArray(), id, id);
        }
        ECFieldF2m f = (ECFieldF2m) c.getField();
        int[] ks = f.getMidTermsOfReductionPolynomial();
        return new F2mParameterSpec(a, b, c.getSeed(), gx, gy, n, s.getCofactor(), f.getM(),
            ks == null ? new int[0] : ks, id, id);
    }
}
