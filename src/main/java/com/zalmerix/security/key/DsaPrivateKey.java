package com.zalmerix.security.key;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.keyparams.DsaDomainParams;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;

/**
 * AsnObject used for DSA private keys.
 *
 */
public class DsaPrivateKey extends Asn1Sequence {
    /**
     * Decoded first and encoded first; this order must match on both sides.
     */
    DsaDomainParams domainParams;

    IntegerValue privateValue;

    /**
     * Default constructor.
     */
    public DsaPrivateKey() {
        // Empty holders for decodeContent to fill; without them decodeContent would throw
        // NullPointerException.
        domainParams = new DsaDomainParams();
        privateValue = new IntegerValue();
    }

    /**
     * Constructor.
     * @param privateValue an integer
     */
    public DsaPrivateKey(BigInteger p, BigInteger q, BigInteger g, BigInteger privateValue) {
        this.domainParams = new DsaDomainParams(p, q, g);
        this.privateValue = new IntegerValue(privateValue);
    }

    /**
     * Constructor.
     * @param spec DSAPrivateKeySpec instance
     */
    public DsaPrivateKey(DSAPrivateKeySpec spec) {
        // x in the spec is the private value; p, q and g become the domain parameters.
        domainParams = new DsaDomainParams(spec.getP(), spec.getQ(), spec.getG());
        privateValue = new IntegerValue(spec.getX());
    }

    /**
     * Constructor.
     * @param domainParams domain parameters
     * @param value private value
     */
    public DsaPrivateKey(DSAParams domainParams, BigInteger value) {
        this.domainParams = new DsaDomainParams(domainParams);
        this.privateValue = new IntegerValue(value);
    }

    /**
     * Construct a key spec from this object.
     */
    public DSAPrivateKeySpec toKeySpec() {
        // DSAPrivateKeySpec takes x first, then p, q and g.
        return new DSAPrivateKeySpec(privateValue.getValue(),
                                     domainParams.getP(),
                                     domainParams.getQ(),
                                     domainParams.getG());
    }

    /**
     * Decode DSA PrivateKey.
     * @param in encoded musasn1.
     * @throws Asn1Exception cannot decode object
     */
    public void decodeContent(DERReader in) throws Asn1Exception {
        // Domain parameters are read before the private value, mirroring encodeContent.
        domainParams.decode(in);
        privateValue.decode(in);
    }

    /**
     * Encode DSA PrivateKey.
     * @param out un-encoded musasn1.
     * @throws EncodeException cannot encode musasn1
     */
    public void encodeContent(Asn1Visitor out) throws EncodeException {
        domainParams.encode(out);
        privateValue.encode(out);
    }
}
