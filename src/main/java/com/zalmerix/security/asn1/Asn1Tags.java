package com.zalmerix.security.asn1;

/**
 * This class consists of static tag values and helpers used 
 * throughout the ASN1 source.
 *
 */
public final class Asn1Tags {

    /**
     * Tag class flag
     */
    public static final byte PRIVATE_CLASS           = (byte) 0xC0;
    /**
     * The class occupies the top two bits of an identifier octet: 00 universal, 01 application, 10
     * context-specific, 11 private.
     */
    public static final byte UNIVERSAL_CLASS         = (byte) 0x00;
    public static final byte APPLICATION_CLASS       = (byte) 0x40;
    public static final byte CONTEXT_CLASS           = (byte) 0x80;
    
    /**
     * Tag forms, class and primitive and constructed
     */
    public static final byte PRIVATE_CLASS_FLAG      = (byte) (PRIVATE_CLASS &
                                                              0xFF);
    
    
    /**
     * Bit 6 of the identifier octet; set for constructed encodings and clear for primitive ones.
     */
    public static final byte CONSTRUCTED = (byte) 0x20;
    public static final byte PRIMITIVE = (byte) 0;
    
    // Bit mask for constructed or primitive.
    public static final byte CONSTRUCTED_BIT = (byte) 0x20;
    
    /**
     * High-tag-number form number.
     */
    public static final byte HIGH_TAG_NUMBER         = (byte) 0x1F;
		
	/**
     * UNIVERSAL tag numbers
     */
    public static final byte BOOLEAN_TAG             = (byte) 0x01;
    public static final byte INTEGER_TAG             = (byte) 0x02;
    public static final byte BIT_STRING_TAG          = (byte) 0x03;
    public static final byte OCTET_STRING_TAG        = (byte) 0x04;
    public static final byte NULL_TAG                = (byte) 0x05;
    public static final byte OID_TAG                 = (byte) 0x06;
    public static final byte UTF8_STRING_TAG         = (byte) 0x0C;
    /**
     * This is only the tag number; the constructed form is encoded as 0x30 (0x10 | CONSTRUCTED).
     */
    public static final byte SEQUENCE_TAG            = (byte) 0x10;
    public static final byte SEQUENCE_TAG_FLAG       = (byte) 0x10;
    public static final byte SET_TAG                 = (byte) 0x11;
    public static final byte SET_TAG_FLAG            = (byte) 0x11;
    public static final byte PRINTABLE_STRING_TAG    = (byte) 0x13;
    public static final byte T61_STRING_TAG			 = (byte) 0x14;
    public static final byte IA5_STRING_TAG			 = (byte) 0x16;
    public static final byte UTC_TIME_TAG            = (byte) 0x17;
    public static final byte GENERALIZED_TIME_TAG    = (byte) 0x18;
    public static final byte BMP_STRING_TAG          = (byte) 0x1e;
    
	public static final byte HIGH_TAG_MASK 	    	 = (byte) 0x1f;
    /**
     * Set a tag for explicit encoding based on Context TAG class.
     * 
     * @param tag The tag to set the context to.
     * @return The tag with the proper class set.
     */
    public static byte contextTag(byte tag) {
        // Expects a universal-class tag, whose class bits are clear. For example, 0x01 gives 0x81
        // and 0x21 gives 0xA1.
        return (byte) (tag | CONTEXT_CLASS);
    }
    
	/**
	 * Sets the high bit on the input octet, and does nothing if 
	 * the high bit is already set.
	 */
	public static byte withHighBit (byte b)
	{
		// Setting the bit twice gives the same result, so 0x05 and 0x85 both become 0x85.
		return (byte) (b | 0x80);
	}
}
