package com.zalmerix.security.asn1;

/**
 * Represents the type ASN1UTCTime in ASN.1. This time type encodes the
 * year using two digits instead of four. Digits are ordered as
 * (year, month, day, hour, minute, second).
 * <p>
 * This type is only decoded; it cannot be converted to raw data.
 *
**/
public final class ASN1UTCTime extends ASN1Time 
{

    /** 
     * Default constructor creates a ASN1UTCTime.
     *
    **/
    public ASN1UTCTime() {
        super();
    }

    /**
     * Returns the tag value of the Universal Time. 
     *
     * @return the universal time tag value
     **/
    public byte typeTag() {
        return ASN1Tag.UTC_TIME;
    }

    /**
     * Converts object to raw data to be written to outputstream.
     *
     * @return a null
    **/
    public byte[] toByteArray() 
    {
        // UTCTime cannot be written out; callers that encode it get null.
        return null;
    }

    /**
     * Converts buffer to an object.
     *
     * @param buffer a byte array of raw data
    **/
    void setBufferTo(byte[] buffer) {
        // A malformed buffer sets the calendar to null instead of throwing, so getTime() can
        // return null.
        convertToCalendar(buffer, true);
    }
}
