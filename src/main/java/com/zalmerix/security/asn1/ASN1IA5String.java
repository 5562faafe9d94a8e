/*
 * IA5String, universal tag 22, built on ASN1ThresholdString with the value 127 passed to the
 * parent.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1IA5String.
 */
public final class ASN1IA5String extends ASN1ThresholdString {

    public ASN1IA5String() {
        super(127);
    }

    public ASN1IA5String(byte[] bytes) throws ASN1ParsingException{
        super(127, bytes);
    }

    public byte typeTag() {
        return 22;
    }

}
