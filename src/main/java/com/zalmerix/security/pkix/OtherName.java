package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;

/**
 * OtherName is defined as follows:
 * 
 * OtherName ::= SEQUENCE { type-id OBJECT IDENTIFIER, value [0] OPTIONAL
 * DECIPHER this is an Any type and it will be decoded as an
 * ASN1OctetString.
 * 
 *
 */
public class OtherName extends ASN1Sequence {
    /**
     * The explicit tag that appears before the value of thie OtherName element.
     */
    public static final byte VALUE = ASN1Tag.getExplicitTag((byte) 0);

    /**
     * Stores the object identifier for the othername.
     */
    private ASN1OID typeID;

    /**
     * Stores the value of OtherName. 
     */
    private ASN1OctetString value;

    /**
     * OtherName constructor for decoding.
     */
    public OtherName() {
        typeID = new ASN1OID();
        // The value holds the contents of the explicit [0] as an octet string, whatever the type
        // named by typeID.
        value = new ASN1OctetString();
    }

    /**
     * OtherName constructor for encoding using explicit parameters.
     * 
     * @param typeId
     *            the OID for the type-id field.
     * @param value
     *            the value for the value field.
     */
    public OtherName(String typeId, ASN1OctetString value) {
        typeID = new ASN1OID(typeId);
        // The given value is held and given the explicit [0] tag that encodeContents writes it with.
        this.value = value;
        this.value.setExplicitTag(VALUE);
    }

    /**
     * Returns the Object Identifier for this OtherName.
     * 
     * @return the Object Identifier for this OtherName.
     */
    public ASN1OID getOID() {
        return typeID;
    }

    /**
     * Returns the name-value pair for this Othername (value is encoded as an
     * octetstring).
     * 
     * @return the name-value pair as a string.
     */
    public String getString() {
        String valueString = "";
        // Each byte is printed as two lowercase hex digits and a space, e.g. bytes 0x0A,0xFF give
        // "0a ff ".
        for (int i = 0; i < value.toByteArray().length; i++) {
            int val = value.toByteArray()[i] & 0x0FF;
            if (val < 16) {
                valueString += "0";
            }
            valueString += Integer.toString(val, 16);
            valueString += " ";
        }
        return typeID.toString() + " " + "=" + " " + valueString;
    }

    /**
     * Decodes the contents of OtherName.
     * 
     * @param istr
     *            the ASN1InputStream containing the contents of OtherName.
     * @throws ASN1ParsingException
     *             thrown if an error occurs while decoding the contents of
     *             OtherName.
     */
    protected void decodeContents(ASN1InputStream istr)
            throws ASN1ParsingException {
        typeID.decode(istr);
        // The value sits under explicit tag [0], which must be set before decoding as any.
        value.setExplicitTag(VALUE);
        istr.decodeAny(value);
    }

    /**
     * Encodes the contents of OtherName.
     * 
     * @param ostr
     *            the ASN1OutputStream where the contents of OtherName will be
     *            DER encoded.
     * @throws ASN1EncodingException
     *             thrown if an error occurs while encoding the contents of
     *             OtherName.
     */
    protected void encodeContents(ASN1OutputStream ostr)
            throws ASN1EncodingException {
        // The value is written with the tag it carries, which decodeContents sets to [0].
        typeID.encode(ostr);
        value.encode(ostr);
    }
}
