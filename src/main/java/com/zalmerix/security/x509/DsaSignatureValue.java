/*
 * Holds a signature as the two integers r and s, decoded and encoded as a sequence in that fixed
 * order, with getters returning them as BigInteger values.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

import java.math.BigInteger;

/**
 * <pre>
 * Signature value made of the two integers r and s.
 * </pre>
 *
 */
public class DsaSignatureValue extends Asn1Sequence {

    private IntegerValue rValue=new IntegerValue();
    private IntegerValue sValue=new IntegerValue();

    public BigInteger getRValue() {
        return rValue.getValue();
    }

    public BigInteger getSValue() {
        return sValue.getValue();
    }

    /**
     * r must come before s; reversing the order in either method would swap the two values.
     */
    protected void decodeContent(DERReader in) throws Asn1Exception {
        rValue.decodeFrom(in);
        sValue.decodeFrom(in);
    }

    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        rValue.encodeTo(out);
        sValue.encodeTo(out);
    }
}
