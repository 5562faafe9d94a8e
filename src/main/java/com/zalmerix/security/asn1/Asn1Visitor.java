/*
 * Encoding callbacks: each value's encode passes itself to the visit overload matching its static
 * type. Asn1Encoder implements each overload by appending the value's serialized bytes as one
 * chunk, and write adds raw bytes instead.
 */
package com.zalmerix.security.asn1;

/**
 * Visitor interface for use with muasn1 that write themselves.
 *
 */
public interface Asn1Visitor {

    void visit(Asn1BitString obj) throws EncodeException;

    void visit(BooleanValue obj) throws EncodeException;

    void visit(IntegerValue obj) throws EncodeException;

    void visit(NullValue obj) throws EncodeException;

    void visit(Asn1OctetString obj) throws EncodeException;

    /**
     * Overloads resolve at compile time, so every Asn1AbstractString subclass, such as
     * Asn1TeletexString, lands here.
     */
    void visit(Asn1CharString obj) throws EncodeException;

    void visit(ObjectIdentifier obj) throws EncodeException;

    void visit(Asn1Time obj) throws EncodeException;

    void visit(Asn1Sequence obj) throws EncodeException;

    void visit(Asn1Set obj) throws EncodeException;

    void visit(SetOf obj) throws EncodeException;

    /** Adds raw bytes to the output. */
    void write(byte[] bytes, int offset, int len) throws EncodeException;
}
