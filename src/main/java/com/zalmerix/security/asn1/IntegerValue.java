package com.zalmerix.security.asn1;

import java.math.BigInteger;

/**
 * Represents an ASN.1 type whose content octets are an encoded integer.
 */
public class IntegerValue extends PrimitiveValue {
    private BigInteger value;
    /**
     * The <code>BigInteger</code> representation of zero ("0").
     */
    public static final BigInteger ZERO = BigInteger.valueOf(0L);
    
    /**
     * Constructs a new integer value object.
     */
    public IntegerValue () 
    { 
       // A null value encodes as a single 0x00 octet, and getValue reports it as ZERO.
       value = null;
    }
    
    /**
     * Constructs a new integer value object from an instance of Java's <code>int
     * </code>
     * type.
     */
    public IntegerValue (int i) 
    {
       value = BigInteger.valueOf( (long) i );
    }
    
    /**
     * Constructs a new integer value object from a byte array, ASN1 encoded.
     */
    public IntegerValue (byte[] octets)
    {
        // The octets are big-endian two's complement, so {0x00, 0x80} is 128 and {0x80} is -128.
        // BigInteger throws NumberFormatException for an empty array.
        value = new BigInteger(octets);
    }
    
    /**
     * Constructs a new integer value object from a <code>BigInteger</code>
     */
    public IntegerValue(BigInteger big)
    {
        // A null argument throws NullPointerException here.
        value = new BigInteger(big.toByteArray());
    }
    
    /**
	 * Returns the ASN.1 tag for this <code>IntegerValue</code> instance 
     * (Primitive, Tag=2).
	 * @return The tag for this class.
	 */
    public byte getTag() {
        return Asn1Tags.INTEGER_TAG;
    }
    
    /**
	 * Tells an <code>Asn1Visitor</code> object to write this to an encoded form
     * (as defined in X.690).
	 * @param destination The destination output object.
	 */
    public void accept (Asn1Visitor destination) throws EncodeException
    {
        destination.visit(this);
    }
    
    /**
	 * Tells an <code>DerInput</code> source to read this from encoded form 
     * (as defined in X.690).
	 * @param source The source to read from.
	 */
    public void accept(DerInput source) throws DecodeException {
        source.accept(this);
    }
    
    /**
	 * Returns the binary, encoded contents octets of this value.
	 * @return The content octets of this value.
	 */
    public byte [] getContent ()
    {
        if (value == null) {
            // An INTEGER needs at least one content octet; zero is the single octet 0x00.
            byte [] bytes = new byte[1];
            bytes[0] = (byte)0;
            return bytes;
        }
        else {
            // toByteArray gives the minimal two's-complement form with a sign octet where needed,
            // so 128 becomes 00 80.
            return value.toByteArray();
        }
    }
    
    /**
     * Returns this instance's integer value as an instance of  Java's 
     * <code>BigInteger</code> type.
	 * @return The integer value as a BigInteger 
     * @see java.math.BigInteger
     */
    public BigInteger getValue() { 
        if (value == null) {
            return ZERO;
        }
        else {
            return value;
        }
    }
    
    /**
     * Sets the content octets of this object to the encoded form specified
     * in "X.690".
     *
     * @param octets The content octets for this object to parse and read.
     */
    void setContent(byte[] octets) {
        // This follows the byte[] constructor's rules, so an empty array throws
        // NumberFormatException.
        value = new BigInteger(octets);
    }
}
