/*
 * GeneralizedTime, tag 24; decoded content is turned into a calendar, while toByteArray returns
 * null.
 */
package com.zalmerix.security.asn1;

/**
 * class ASN1GeneralizedTime.
 */
public final class ASN1GeneralizedTime extends ASN1Time {

    public byte typeTag() {
        return 24;
    }

    public byte[] toByteArray() {
        return null;
    }

    void setBufferTo(byte[] buffer) {
        convertToCalendar(buffer,false);
    }
}
