package com.zalmerix.security.asn1;

/** <b>GeneralizedTime</b> time type.
 *
 */

public final class Asn1GeneralizedTime extends Asn1Time {

    /**
     * Default constructor for decode use.
     */
    public Asn1GeneralizedTime() {
    }

    /**
     * Ask for the default tag for this kind of music.asn.1.
     * @return default tag for this asn.1 element.
     */
    public byte defaultTag() {
        // ASN.1 universal tag number for GeneralizedTime.
        return (byte) 0x18;
    }

    /**
     * Getter for the byte representation of the time.
     * @return always null.
     */
    public byte[] getContent() {
        // No byte form is kept; the value lives only in the inherited calendar.
        return null;
    }

    /**
     * setter for internal use.
     * @param aBytes encoded bytes for the time to bind to
     *        the internal calendar
     */
    void setContent(byte[] aBytes) {
        // Parses a four-digit year; on any parse error the calendar becomes null.
        parseTime(aBytes, false);
    }

}
