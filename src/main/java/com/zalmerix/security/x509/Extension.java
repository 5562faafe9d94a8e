/*
 * Models one certificate extension: its OID, a criticality flag that defaults to false, and the
 * raw extension value bytes, which getValue returns undecoded.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.BooleanValue;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.ObjectIdentifier;

/**
 * <pre>
 *  Extension ::= SEQUENCE {
 *      extnId        OBJECT IDENTIFIER,
 *      critical      BOOLEAN DEFAULT FALSE,
 *      extnValue     OCTET STRING }
 * </pre>
 *
 */
public class Extension extends Asn1Sequence {

    public static final boolean DEFAULT_CRITICAL = false;

    private ObjectIdentifier oid = new ObjectIdentifier();
    private BooleanValue critical = new BooleanValue(DEFAULT_CRITICAL);
    private Asn1OctetString value = new Asn1OctetString();

    public Extension() { }

    public ObjectIdentifier getOid() {
        return oid;
    }

    public boolean isCritical() {
        return critical.getValue();
    }

    public byte[] getValue() {
        return value.getContent();
    }

    protected void decodeContent(DERReader in) throws Asn1Exception {
        oid.decodeFrom(in);

        // The critical field is optional, so the next tag is compared with the BOOLEAN tag before
        // decoding; when the field is absent, a fresh false value replaces any flag left from an
        // earlier decode of this instance.
        if (in.readTag() == critical.getTag()) {
            critical.decodeFrom(in);
        }
        else {
            critical = new BooleanValue(false);
        }

        value.decodeFrom(in);
    }

    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        oid.encodeTo(out);

        // DER omits a field equal to its DEFAULT, so the flag is written only when true.
        if (isCritical()) {
            critical.encodeTo(out);
        }

        value.encodeTo(out);
    }

}
