package com.zalmerix.security.asn1;

/**
 * ASN1VisibleString is a string of printable characters in the ASCII 
 * character set.
 *
 * @see ASN1String
 */
public final class ASN1VisibleString extends ASN1ThresholdString 
{
   /**
    * Constructor for an empty string. The contents of an
    * ASN1VisibleString must match ASCII printable characters 
    * (values 0 to 127 inclusive).
    */
    public ASN1VisibleString() 
    {
        super(127);
    }

    /**
     * Constructor for initializing this class to contain objects of
     * ASCII printable characters (values 0 through 127).
     *
     * @param bytes initialized byte array.
    **/
    public ASN1VisibleString(byte[]bytes) throws ASN1ParsingException 
    {
        super(127, bytes);
    }

    /**
     * Returns the universal tag for a ASN1VisibleString.
     *
     * @return universal tag for a ASN1VisibleString
     **/
    public byte typeTag() 
    {
        return ASN1Tag.VISIBLE_STRING;
    }
}
