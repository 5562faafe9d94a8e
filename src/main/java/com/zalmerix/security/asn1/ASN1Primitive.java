/*
 * Base for types with one content byte array, read with toByteArray and loaded from decoding
 * through package-private setBufferTo.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1Primitive.
 */

public abstract class ASN1Primitive extends ASN1Type {

    public abstract byte[] toByteArray();

    abstract void setBufferTo(byte[] buffer) throws ASN1ParsingException;
}
