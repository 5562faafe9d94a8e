/*
 * Holds a certificate's validity period as two Time values, notBefore then notAfter, decoded and
 * encoded in that order. The getters hand back each Time's Calendar, which the certificate wrapper
 * turns into a Date for its validity checks.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;

import java.util.Calendar;

/**
 * The period of time over which a certificate is valid.
 *
 * <pre>
 * Validity ::= SEQUENCE {
 *      notBefore      Time,
 *      notAfter       Time  }
 * </pre>
 *
 */
public class Validity extends Asn1Sequence {

    private Time notBefore = new Time();
    private Time notAfter = new Time();

    public Validity() { }

    public Calendar getNotBefore() {
        return notBefore.getTime();
    }

    public Calendar getNotAfter() {
        return notAfter.getTime();
    }

    /**
     * Order matters: the first Time in the sequence is the start of the period and the second is
     * its end.
     */
    protected void decodeContent(DERReader in) throws Asn1Exception {
        notBefore.decodeFrom(in);
        notAfter.decodeFrom(in);
    }

    protected void encodeContent(Asn1Visitor out) throws EncodeException {
        notBefore.encodeTo(out);
        notAfter.encodeTo(out);
    }

}
