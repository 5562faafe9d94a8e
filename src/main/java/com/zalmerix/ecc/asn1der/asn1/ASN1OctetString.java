package com.zalmerix.ecc.asn1der.asn1;

/**
 * An ASN.1 OCTET STRING value.
 */
public class ASN1OctetString {

    private final byte[] value;

    public ASN1OctetString(byte[] value) {
        this.value = value.clone();
    }

    /** The octets of the string. */
    public byte[] toByteArray() {
        return value.clone();
    }
}
