package com.zalmerix.ecc.codec;

import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * Encodes and decodes the toolkit's objects in the RAW or the ASN.1 (DER) format:
 * <ul>
 * <li>"ECDSA", "DSA": a signature (r, s). Encoding (mode 1) takes r, then s; the call with
 * <code>terminate</code> returns {name, signature}. RAW is r || s, ASN.1 a SEQUENCE of two
 * INTEGERs. Decoding (mode 2) returns {name, r, s}.</li>
 * <li>"ECPublicKey": a point octet string. ASN.1 is an X.509 SubjectPublicKeyInfo
 * (id-ecPublicKey), RAW the point itself.</li>
 * <li>"ECPrivateKey": the private exponent. ASN.1 is a PKCS #8 PrivateKeyInfo holding a
 * SEC 1 ECPrivateKey, RAW the exponent itself.</li>
 * </ul>
 * For keys, init takes {curve OID} (or null, the curve then being "ImplicitlyCA"); encoding
 * returns {name, encoding}, decoding {name, curve, data}, where curve is the OID found, or
 * "ImplicitlyCA", or "ECParameters" for explicit parameters.
 */
public class CryptoCodec {

    private static final String EC_PUBLIC_KEY = "1.2.840.10045.2.1";

    private final String name;
    private final int version;
    private int mode;
    private String curve;
    private final Vector parts = new Vector();

    private CryptoCodec(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The codec for <code>name</code> in format <code>version</code> (SystemConfig.RAW or
     * SystemConfig.ASN1).
     */
    public static CryptoCodec getInstance(String name, int version) {
        if (!("ECDSA".equals(name) || "DSA".equals(name) || "ECPublicKey".equals(name)
              || "ECPrivateKey".equals(name))) {
            throw new IllegalArgumentException("codec unknown: " + name);
        }
        if (version != SystemConfig.RAW && version != SystemConfig.ASN1) {
            throw new IllegalArgumentException("format unknown.");
        }
        return new CryptoCodec(name, version);
    }

    /** Mode 1 encodes, mode 2 decodes; params is null or {curve OID}. */
    public void init(int mode, Object[] params) {
        if (mode != 1 && mode != 2) {
            throw new IllegalArgumentException("wrong mode");
        }
        this.mode = mode;
        this.curve = (params != null && params.length > 0 && params[0] != null)
            ? params[0].toString() : null;
        parts.removeAllElements();
    }

    /** The name of the encoding. */
    public String getFormat() {
        if (version == SystemConfig.RAW) {
            return "RAW";
        }
        if ("ECPublicKey".equals(name)) {
            return "X.509";
        }
        return "ECPrivateKey".equals(name) ? "PKCS#8" : "ASN.1";
    }

    public Object[] codecToObject(byte[] in, int offset, int len, boolean terminate) {
        if (mode != 1 && mode != 2) {
            throw new IllegalStateException("wrong mode");
        }
        byte[] data = new byte[Math.min(len, in.length - offset)];
        System.arraycopy(in, offset, data, 0, data.length);
        try {
            if ("ECDSA".equals(name) || "DSA".equals(name)) {
                return (mode == 1) ? encodeSignature(data, terminate) : decodeSignature(data);
            }
            boolean pub = "ECPublicKey".equals(name);
            if (version == SystemConfig.RAW) {
                return (mode == 1) ? new Object[] {name, data}
                                   : new Object[] {name, curveName(), data};
            }
            if (mode == 1) {
                return new Object[] {name, pub ? encodePublic(data) : encodePrivate(data)};
            }
            return pub ? decodePublic(data) : decodePrivate(data);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot encode: " + e.getMessage());
        } catch (RuntimeException e) {
            if (e instanceof IllegalArgumentException || e instanceof IllegalStateException) {
                throw e;
            }
            throw new IllegalArgumentException("bad encoding: " + e);
        }
    }

    private String curveName() {
        return (curve != null) ? curve : "ImplicitlyCA";
    }

    private Object[] encodeSignature(byte[] value, boolean terminate) throws IOException {
        parts.addElement(value);
        if (!terminate) {
            return new Object[] {name};
        }
        byte[] res;
        if (version == SystemConfig.RAW) {
            int total = 0;
            for (int i = 0; i < parts.size(); i++) {
                total += ((byte[]) parts.elementAt(i)).length;
            }
            res = new byte[total];
            for (int i = 0, off = 0; i < parts.size(); i++) {
                byte[] p = (byte[]) parts.elementAt(i);
                System.arraycopy(p, 0, res, off, p.length);
                off += p.length;
            }
        } else {
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (int i = 0; i < parts.size(); i++) {
                v.add(new ASN1Integer(new BigInteger(1, (byte[]) parts.elementAt(i))));
            }
            res = new DERSequence(v).getEncoded(ASN1Encoding.DER);
        }
        parts.removeAllElements();
        return new Object[] {name, res};
    }

    private Object[] decodeSignature(byte[] sig) {
        if (version == SystemConfig.RAW) {
            if (sig.length == 0 || sig.length % 2 != 0) {
                throw new IllegalArgumentException("bad signature length.");
            }
            byte[] r = new byte[sig.length / 2];
            byte[] s = new byte[sig.length / 2];
            System.arraycopy(sig, 0, r, 0, r.length);
            System.arraycopy(sig, r.length, s, 0, s.length);
            return new Object[] {name, r, s};
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(sig);
        if (seq.size() != 2) {
            throw new IllegalArgumentException("bad signature.");
        }
        return new Object[] {name,
            ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().toByteArray(),
            ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().toByteArray()};
    }

    private ASN1Encodable algorithm() {
        ASN1Encodable params = (curve != null) ? (ASN1Encodable) new ASN1ObjectIdentifier(curve)
                                               : DERNull.INSTANCE;
        return new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(EC_PUBLIC_KEY), params});
    }

    /** The curve named by AlgorithmIdentifier or ECPrivateKey parameters. */
    private static String curveOf(ASN1Encodable params) {
        if (params == null || params.toASN1Primitive() instanceof DERNull
            || params.toASN1Primitive() instanceof org.bouncycastle.asn1.ASN1Null) {
            return "ImplicitlyCA";
        }
        if (params.toASN1Primitive() instanceof ASN1ObjectIdentifier) {
            return ((ASN1ObjectIdentifier) params.toASN1Primitive()).getId();
        }
        return "ECParameters";
    }

    private byte[] encodePublic(byte[] point) throws IOException {
        return new DERSequence(new ASN1Encodable[] {algorithm(), new DERBitString(point)})
            .getEncoded(ASN1Encoding.DER);
    }

    private Object[] decodePublic(byte[] spki) {
        ASN1Sequence seq = ASN1Sequence.getInstance(spki);
        ASN1Sequence alg = ASN1Sequence.getInstance(seq.getObjectAt(0));
        String c = curveOf(alg.size() > 1 ? alg.getObjectAt(1) : null);
        byte[] point = DERBitString.getInstance(seq.getObjectAt(1)).getOctets();
        return new Object[] {name, c, point};
    }

    private byte[] encodePrivate(byte[] exp) throws IOException {
        byte[] sec1 = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1),
            new DEROctetString(exp)}).getEncoded(ASN1Encoding.DER);
        return new DERSequence(new ASN1Encodable[] {new ASN1Integer(0), algorithm(),
            new DEROctetString(sec1)}).getEncoded(ASN1Encoding.DER);
    }

    /** Takes a PKCS #8 PrivateKeyInfo (holding a SEC 1 ECPrivateKey or the bare exponent), or
     * a SEC 1 ECPrivateKey. */
    private Object[] decodePrivate(byte[] enc) throws IOException {
        ASN1Sequence seq = ASN1Sequence.getInstance(enc);
        String c = curveName();
        byte[] key;
        if (seq.getObjectAt(1) instanceof ASN1OctetString) {
            return decodeSec1(seq, c);
        }
        ASN1Sequence alg = ASN1Sequence.getInstance(seq.getObjectAt(1));
        if (alg.size() > 1) {
            c = curveOf(alg.getObjectAt(1));
        }
        key = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
        if (key.length > 0 && key[0] == 0x30) {
            Object[] res = decodeSec1(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(key)), c);
            if (alg.size() > 1) {
                res[1] = c;
            }
            return res;
        }
        return new Object[] {name, c, key};
    }

    private Object[] decodeSec1(ASN1Sequence sec1, String c) {
        byte[] key = ASN1OctetString.getInstance(sec1.getObjectAt(1)).getOctets();
        for (int i = 2; i < sec1.size(); i++) {
            ASN1TaggedObject t = ASN1TaggedObject.getInstance(sec1.getObjectAt(i));
            if (t.getTagNo() == 0) {
                c = curveOf(t.getExplicitBaseObject());
            }
        }
        return new Object[] {name, c, key};
    }
}
