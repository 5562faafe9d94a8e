/*
 * Holds the PBKDF2 salt as one of two alternatives, either a literal octet string or an algorithm
 * identifier. On decoding, the next tag picks the alternative, and typeTag reports which one is
 * set.
 */
package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1Choice;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

/**
* Choice for defining the 'salt' field of the PBKDF2 parameters.
*/
public class SaltChoice extends ASN1Choice
{
    private ASN1OctetString specified = null;
    private AlgorithmIdentifier othersource = null;

	public SaltChoice() {
	}

    public SaltChoice(byte[] salt)
    {
        specified = new ASN1OctetString(salt);
    }

	public SaltChoice(AlgorithmIdentifier othersource)
	{
		this.othersource = othersource;
	}

	public ASN1OctetString getSpecified() {
		return specified;
	}

	public AlgorithmIdentifier getOthersource() {
		return othersource;
	}

    protected void decodeContents(ASN1InputStream istr)
        throws ASN1ParsingException
    {
        // Tag 4 selects the octet string and tag 16 the identifier sequence; any other tag is
        // rejected with a message that ends in that tag number.
        int tag = istr.peekTag();
        if (tag == 4)
        { // OctetString
            specified = new ASN1OctetString();
            specified.decode(istr);
        }
        else if (tag == 16)
        { // AlgorithmIdentifier
            othersource = new AlgorithmIdentifier();
            othersource.decode(istr);
        }
        else
            throw new ASN1ParsingException(Resources.getMessage("230")+tag);
    }

    protected void encodeContents(ASN1OutputStream ostr)
        throws ASN1EncodingException
    {
        // Each constructor sets at most one field, so only the chosen alternative is written.
        if (specified != null)
            specified.encode(ostr);
        if (othersource != null)
            othersource.encode(ostr);
    }

    /**
     * Returns 0 when neither alternative is set, as after the no-argument constructor and before
     * decoding.
     */
    public byte typeTag()
    {
        if (specified != null)
            return 4;
        else if (othersource != null)
            return 16;
        else
            return 0;
    }

}
