package com.zalmerix.security.asn1;

/**
 * Represents an ASN1 null object.
 */
public class NullValue extends PrimitiveValue {
	/**
	 * Returns the ASN.1 tag for this <code>NullValue</code> instance 
     * (Primitive, Tag=5).
	 * @return The tag for this class.
	 */
	public byte getTag() {
		// The universal tag number 5, with the constructed bit clear.
		return Asn1Tags.NULL_TAG;
	}
	
	/**
	 * Tells an <code>DerInput</code> source to read this from encoded form 
     * (as defined in X.690).
	 * @param source The source to read from.
	 */
	public void accept (DerInput source) throws DecodeException
	{
		source.accept(this);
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
	 * Returns the binary, encoded contents octets of this value.
	 * @return The content octets of this value.
	 */
	public byte[] getContent ()
	{
		// A NULL has no content octets, so its whole encoding is 05 00.
		return null;
	}
	
	/**
	 * Sets the content octets of this object to the encoded form specified
     * in "X.690".
     *
     * @param octets The content octets for this object to parse and read.
	 */
	void setContent (byte[] octets)
	{
        if (octets != null && octets.length > 0) {
        }
	}
}
