package com.zalmerix.security.asn1;

/**
 * ASN1PrintableString is a string of the PrintableString characters: letters, digits,
 * space and {@code ' ( ) + , - . / : = ?}.
 */
public final class ASN1PrintableString extends ASN1ThresholdString
{
    private static final String PUNCTUATION = " '()+,-./:=?";

    public ASN1PrintableString()
    {
        super(127);
    }

    public ASN1PrintableString(byte[] bytes) throws ASN1ParsingException
    {
        super(127, bytes);
    }

    /**
     * Returns the universal tag for a PrintableString, 0x13.
     */
    public byte typeTag()
    {
        return ASN1Tag.PRINTABLE_STRING;
    }

    /**
     * Gives null for a character outside the PrintableString set, so setValue(String)
     * refuses it.
     */
    protected byte[] convert(String value)
    {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') ||
                  (ch >= '0' && ch <= '9') || PUNCTUATION.indexOf(ch) >= 0))
                return null;
        }
        return super.convert(value);
    }
}
