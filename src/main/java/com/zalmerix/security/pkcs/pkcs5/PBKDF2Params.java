/*
 * Models the PBKDF2 parameter sequence as an ASN.1 structure: a salt choice, an iteration count,
 * an optional key length and a pseudorandom function identifier. The constructors and
 * decodeContents fill the four fields, encodeContents writes them back in the same order, and the
 * getters read them. One fixed default PRF identifier ties these together: setLocal stores it when
 * no prf is given, encodeContents leaves it out of the output, and getPrf returns it when the
 * field is null. That way the default comes back after a round trip without ever being written.
 */
package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1Null;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.pkix.AlgorithmIdentifier;

/**
* Class for PBKDF2 parameters. Based on the following ASN1 encoding:
* <p><pre>
* PBKDF2-params ::= SEQUENCE {
*   salt CHOICE {
*     specified OCTET STRING,
*     otherSource AlgorithmIdentifier
*   },
*   iterationCount INTEGER,
*   keyLength INTEGER OPTIONAL,
*   prf PRF_TYPE}
* </pre></p>
*
*/

public class PBKDF2Params extends ASN1Sequence
{
    // reset fields to null
    void reset() {
        // Clearing prf here lets getPrf fall back to the default identifier when a decoded
        // sequence carries no prf.
        salt = null;
        iterationCount = null;
        keyLength = null;
        prf = null;
    }

    private SaltChoice salt;
    private ASN1Integer iterationCount;
    private ASN1Integer keyLength;
    private AlgorithmIdentifier prf;

    /**
     * Default constructor.
     */
    public PBKDF2Params()
    {
        reset();
    }

    /**
     * Constructor with just salt and iterationCount.
     */
    public PBKDF2Params(byte[] salt, int iterationCount)
    {
        this.salt = new SaltChoice(salt);
        this.iterationCount = new ASN1Integer(iterationCount);
        // Passing zero leaves the key length out and installs the default prf, so objects built
        // from only salt and count still report a PRF.
        setLocal(0, null);
    }

    /**
     * Constructor with just salt and iterationCount.
     */
    public PBKDF2Params(AlgorithmIdentifier salt, int iterationCount)
    {
        this.salt = new SaltChoice(salt);
        this.iterationCount = new ASN1Integer(iterationCount);
        setLocal(0, null);
    }

    /**
     * Constructor with salt, iteationCount, keyLength and prf.
     * If keyLength = 0 then ignore this param
     */
    public PBKDF2Params(
      byte[] salt,
      int iterationCount,
      int keyLength,
      AlgorithmIdentifier prf)
    {
        this(salt, iterationCount);
        setLocal(keyLength, prf);
    }

    /**
     * Constructor with salt, iteationCount, keyLength and prf.
     * If keyLength = 0 then ignore this param
     */
    public PBKDF2Params(
      AlgorithmIdentifier salt,
      int iterationCount,
      int keyLength,
      AlgorithmIdentifier prf)
    {
        this(salt, iterationCount);
        setLocal(keyLength, prf);
    }

    /**
     * A keyLength of zero or less leaves the field null, so it is not encoded and getKeyLength
     * returns -1; for example, 16 becomes an INTEGER of 16. If building the default identifier
     * throws, prf stays null and getPrf tries again on each call.
     */
    private void setLocal(int keyLength, AlgorithmIdentifier prf)
    {
        if (keyLength > 0)
            this.keyLength = new ASN1Integer(keyLength);
        else
            this.keyLength = null;
        if (prf == null)
        {
        	try {
                this.prf = new AlgorithmIdentifier("1.2.840.113549.2.7", new ASN1Null());
        	}
        	catch (ASN1ParsingException apex) {
        		this.prf = null;
        	}
        }
        else
            this.prf = prf;
    }

    protected void decodeContents(ASN1InputStream istr)
        throws ASN1ParsingException
    {
        reset();
        salt = new SaltChoice();
        salt.decode(istr);
        iterationCount = new ASN1Integer();
        iterationCount.decode(istr);
        // Tag 2 is the universal INTEGER tag; checking eof first keeps peekTag from reading past
        // the end when only salt and iteration count are present.
        if ( (!istr.eof())  && (istr.peekTag() == 2))
        {
            keyLength = new ASN1Integer();
            keyLength.decode(istr);
        }
        else
            keyLength = null;
        // Tag 16 is SEQUENCE, the form of an AlgorithmIdentifier; when it is absent, prf keeps the
        // null set by reset.
        if ( (!istr.eof()) && (istr.peekTag() == 16))
        {
            prf = new AlgorithmIdentifier();
            prf.decode(istr);
        }
    }

    protected void encodeContents(ASN1OutputStream ostr)
        throws ASN1EncodingException
    {
        salt.encode(ostr);
        iterationCount.encode(ostr);
        if (keyLength != null)
        {
            keyLength.encode(ostr);
        }
        // A prf with the default OID is left out, which matches how decoding treats an absent prf.
        if (prf != null && ! prf.getOID().toString().equals("1.2.840.113549.2.7"))
        {
            prf.encode(ostr);
        }
    }

    public int getIterationCount()
    {
        return iterationCount.toBigInteger().intValue();
    }

    public byte[] getSaltSpecified()
    {
        return salt.getSpecified().toByteArray();
    }

    public AlgorithmIdentifier getSaltOthersource()
    {
        return salt.getOthersource();
    }

    /**
     * A result of -1 means no key length was set or decoded.
     */
    public int getKeyLength()
    {
        if (keyLength != null)
            return keyLength.toBigInteger().intValue();
        else
            return -1;
    }

    public AlgorithmIdentifier getPrf()
    {
        if (prf == null) {
        	try {
        		return new AlgorithmIdentifier("1.2.840.113549.2.7", new ASN1Null());
        	}
        	catch (Exception e) {
        		return null;
        	}
        }
        else
            return prf;
    }
}
