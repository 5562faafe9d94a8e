package com.zalmerix.security.asn1;

/**
 * ASN1Tag describes the ASN.1 constants for tag types, classes,
 * and sub-types used by BER.
 *
**/
public final class ASN1Tag 
{
    /**
     * Universal class tag.
     */
    public static final byte UNIVERSAL_CLASS = (byte) 0x00;
    
    /**
     * Application class tag.
     */
    public static final byte APPLICATION_CLASS = (byte)  0x40;
    
    /**
     * Context-specific class tag.
     */
    public static final byte CONTEXT_SPECIFIC_CLASS = (byte) 0x80;
    
    /**
     * Private class tag.
     */
    public static final byte PRIVATE_CLASS = (byte) 0xc0;
    
    /**
     * Class mask.
     */
    public static final byte CLASS_MASK = (byte) 0xc0;
    
    /**
     * Primitive type.
     */
    public static final byte PRIMITIVE = (byte) 0x00;
    
    /**
     * Constructed type.
     */
    public static final byte CONSTRUCTED = (byte) 0x20;
    
    /**
     * Type mask.
     */
    public static final byte TYPE_MASK = (byte) 0x20;
    
    /**
     * Tag number mask.
     */
    public static final byte NUMBER_MASK = (byte) 0x1f;
    
    /**
     * Boolean tag.
     */
    public static final byte BOOLEAN = (byte) 0x01;
    
    /**
     * Integer tag.
     */
    public static final byte INTEGER = (byte) 0x02;
    
    /**
     * Bit String tag.
     */
    public static final byte BIT_STRING = (byte) 0x03;
    
    /**
     *  Octet String tag.
     */
    public static final byte OCTET_STRING = (byte) 0x04;
    
    /**
     * NULL tag.
     */
    public static final byte NULL = (byte) 0x05;
    
    /**
     * Object Identifier tag.
     * 
     * Object Identifier is represented by this tag.
     */
    public static final byte OID = (byte) 0x06;
    
    /**
     * UTF8 string.
     */
    public static final byte UTF8_STRING = (byte) 0x0c;
    
    /**
     * constructed sequence type.
     */
    public static final byte SEQUENCE = (byte) 0x10;
    
    /**
     * Sequence of tag.
     */
    public static final byte SEQUENCE_OF = (byte) 0x10;
    
    /**
     * Constructed set.
     */
    public static final byte SET = (byte) 0x11;
    
    /**
     * Set of constructed set.
     */
    public static final byte SET_OF = (byte) 0x11;
    
    /**
     * Printable String tag.
     */
    public static final byte PRINTABLE_STRING = (byte) 0x13;
    
    /**
     * Teletext String tag.
     */
    public static final byte TELETEXT_STRING = (byte) 0x14;
    
    /**
     * IA5String tag.
     */
    public static final byte IA5STRING = (byte) 0x16;
    
    /**
     * Universal Time tag.
     */
    public static final byte UTC_TIME = (byte) 0x17;
    
    /**
     * Generalized Time Tag.
     */
    public static final byte GENERALIZED_TIME = (byte) 0x18;
    
    /**
     * Visible String tag.
     */
    public static final byte VISIBLE_STRING = (byte) 0x1a;
    
    /**
     * Universal String tag.
     */
    public static final byte UNIVERSAL_STRING = (byte) 0x1c;
    
    /**
     * BMP String tag.
     */
    public static final byte BMP_STRING = (byte) 0x1e;
    
    /**
     * Continued tag.
     */
    public static final byte CONTINUED_TAG = (byte) 0x1f;
    
    /**
     * Gets the explicit tag.
     *
     * @param b raw data
     * @return an explicit tag with a byte value
     */
    public static byte getExplicitTag(byte b)
    {
        // Sets the context-specific class bit, 0x80; for example 0x01 gives 0x81. The constructed
        // bit is not set.
        return (byte) (b | 0x80);
    }
    
    /**
     * Gets the implicit tag.
     *
     * @param b raw data
     * @return an implicit tag with a byte value
     */
    public static byte getImplicitTag(byte b)
    {
        // Gives the same result as getExplicitTag: only the class bit is added.
        return (byte) (b | 0x80);
    }
}
