/*
 * Models an ASN.1 SEQUENCE of two INTEGERs, valueA then valueB, with decodeFrom and encodeTo
 * visiting them in that order. The no-argument constructor builds empty holders for decoding, and
 * the BigInteger constructor fills them for encoding. Each getter reads back its holder's value.
 */
package com.zalmerix.security.keyparams;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;

import java.math.BigInteger;

public class PublicKeyValues extends Asn1Sequence {
	IntegerValue valueA;
	IntegerValue valueB;
	
	public PublicKeyValues() {
		valueA = new IntegerValue();
		valueB = new IntegerValue();
	}
    
	public PublicKeyValues(BigInteger valA, BigInteger valB) {
		valueA = new IntegerValue(valA);
		valueB = new IntegerValue(valB);
	}

    public BigInteger getValueA() {
        return valueA.getValue();
    }

    public BigInteger getValueB() {
        return valueB.getValue();
    }

	public void decodeFrom(DERReader source) throws Asn1Exception {
		valueA.accept(source);
		valueB.accept(source);
    }

	public void encodeTo(Asn1Visitor dest) throws EncodeException {
		valueA.accept(dest);
        valueB.accept(dest);
	}
	

}
