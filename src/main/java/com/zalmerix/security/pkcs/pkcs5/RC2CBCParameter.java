package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
* Class for PKCS #5 RC2 parameters.
*
* <p> 
* Based on the following ASN1 definition:
* <p>
* <hr><pre>
* The RC2-CBC parameters shall be a value of type
* 
* RC2-CBC-Parameter ::= SEQUENCE {
*       rc2ParameterVersion INTEGER OPTIONAL,
*       iv OCTET STRING (SIZE(8))
* }
*
* - parameter rc2ParameterVersion -
* is used to determine the length of the key. If not present, the effective-key-bits should be assumed at 32 bits.
*
* - parameter iv - the value of this parameter is of size 8...
* </pre><hr>
* <p>
*
*/

public class RC2CBCParameter extends ASN1Sequence
{

    /**
     * A null value means the optional version is absent and is not encoded.
     */
    private ASN1Integer rc2ParameterVersion;
    private ASN1OctetString iv;

    /**
     * Default constructor.
     */
    public RC2CBCParameter()
    {
		rc2ParameterVersion = null; // not present
	 	// Decoding reads into this object, so the default constructor must create it before
	 	// decodeContents runs.
	 	iv = new ASN1OctetString(8);
    }

    /**
     * Constructs an RC2CBC-Parameters object with the specified initialization vector 
     * and no rc2ParameterVersion.
     *
     */
    public RC2CBCParameter(byte[] iv)
    {
		rc2ParameterVersion = null; // not present
		this.iv = new ASN1OctetString(iv);
    }

    /**
     * Constructs an RC2CBC-Parameters object with the specified rc2ParameterVersion and
     * initialization vector.
     *
     * @param version the rc2ParameterVersion value.
     * @param iv the initialization vector.
     */
    public RC2CBCParameter(int version, byte[] iv)
    {
		rc2ParameterVersion = new ASN1Integer(version);
		this.iv = new ASN1OctetString(iv);
    }

    protected void decodeContents(ASN1InputStream istr)
        throws ASN1ParsingException
    {
       // Tag 2 is INTEGER; any other tag means the version is omitted and the next element is the
       // IV.
       if (istr.peekTag() == 2)
        {
			// 'rc2ParameterVersion' is optional!
            rc2ParameterVersion = new ASN1Integer();
            rc2ParameterVersion.decode(istr);
        }
        else
			rc2ParameterVersion = null; // not present

        // The IV reuses the existing object, so an instance made with a null IV array must not be
        // decoded.
        iv.decode(istr);
    }

    protected void encodeContents(ASN1OutputStream ostr)
        throws ASN1EncodingException
    {
		if (rc2ParameterVersion != null) // encode only if present
			rc2ParameterVersion.encode(ostr);
        iv.encode(ostr);
    }

	/**
	* Returns the version of the parameters, or -1 if not present.
	*
	* @return the version.
	*/
    public int getVersion() {
		// Returns -1 for an absent version; callers must not confuse it with a decoded value.
		if (rc2ParameterVersion == null)
				return -1;
		else
			return rc2ParameterVersion.toBigInteger().intValue();
    }

	/**
	* Returns the IV for the RC2 algorithm.
	*
	* @return the IV.
	*/
    public byte[] getIV()
    {
        return iv.toByteArray();
    }

}
