package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.util.Arrays;

/**
* Class for PKCS #5 RC5 parameters.
*
* <p> 
* Based on the following ASN1 definition:
* <p>
* <hr><pre>
* The RC5-CBC params shall be a value of type 
* 
* RC5-CBC-Parameters ::= SEQUENCE {
*       version INTEGER (v1-0),
*       rounds INTEGER (8..127),
*       blockSizeInBits INTEGER (64 | 128), -- 64 for RC5-CBC-Pad
*       iv OCTET STRING OPTIONAL
* }
*
* - parameter rounds is the number of rounds.
*
* - parameter blockSizeInBits value of RC5 plaintext input block in bits, i.e., 64 or 128 bits.
* </pre><hr>
* <p>
*
*/
public class RC5CBCParameter extends ASN1Sequence
{
    /**
     * Version, rounds and block size must be non-null before decodeContents, since it decodes into
     * the existing objects.
     */
    private ASN1Integer version;
	private ASN1Integer rounds;
	private ASN1Integer blockSizeInBits;
    private ASN1OctetString iv;

    /**
     * Default constructor.
	 * <br>
	 * Sets: version=16, rounds=16, blockSizeInBits=8
	 * </br>
     */
    public RC5CBCParameter()
    {
		version = new ASN1Integer(16);
		rounds  = new ASN1Integer(16);
		// The block size is held in bytes, so 8 means 64 bits even though the field name says
		// bits.
		blockSizeInBits = new ASN1Integer(8); // See constructor for defn of '8'
		iv = null;
    }

    /**
     * Constructs a RC5CBC-Parameters object.
     *
     */
    public RC5CBCParameter(int version, int rounds, int blockSize)
    {
		this.version = new ASN1Integer(version);
		this.rounds  = new ASN1Integer(rounds);
		// Stored as given; the caller passes bytes, not bits.
		this.blockSizeInBits = new ASN1Integer(blockSize); // 8 = 64 bits, 16 = 128 bits
		iv = null;
    }

    /**
     * Constructs a RC5CBC-Parameters object.
     *
     */
    public RC5CBCParameter(int version, int rounds, int blockSize, byte[] iv)
    {
		this.version = new ASN1Integer(version);
		this.rounds  = new ASN1Integer(rounds);
		this.blockSizeInBits = new ASN1Integer(blockSize); // 8 = 64 bits, 16 = 128 bits
		// Unlike the other constructors, this one makes the IV present, so it is encoded.
		this.iv = new ASN1OctetString(iv);
    }

    /**
     * Constructs a RC5CBC-Parameters object.
	 * <br>
	 * Sets: version=16, rounds=16, blockSizeInBits=8
     * @param iv the initialization vector.
     */
    public RC5CBCParameter(byte[] iv)
    {
		version = new ASN1Integer(16);
		rounds  = new ASN1Integer(16);
		blockSizeInBits = new ASN1Integer(8); // See constructor for defn of '8'
		this.iv = new ASN1OctetString(iv);
    }

    protected void decodeContents(ASN1InputStream istr)
        throws ASN1ParsingException
    {
        version.decode(istr);
		rounds.decode(istr);
		blockSizeInBits.decode(istr);

		// Tag 4 is OCTET STRING; the IV is read only if one follows, otherwise it is reset to
		// null.
		if (!istr.eof() && istr.peekTag() == 4) {
			// 'iv' is optional
			iv = new ASN1OctetString(); // not initialized when NOT present!!!
			iv.decode(istr);
		}
		else
			iv = null; 
    }

    protected void encodeContents(ASN1OutputStream ostr)
        throws ASN1EncodingException
    {
        version.encode(ostr);
        rounds.encode(ostr);
        blockSizeInBits.encode(ostr);
		// An absent IV is left out of the encoding.
		if (iv != null) // encode only if present
			iv.encode(ostr);
    }

	/**
	* Returns the version of the parameters.
	*
	* @return the version.
	*/
    public int getVersion() {
		return version.toBigInteger().intValue();
    }

	/**
	* Returns the number of rounds of the algorithm.
	*
	* @return the number of rounds.
	*/
    public int getRounds() {
		return rounds.toBigInteger().intValue();
    }

	/**
	* Returns the block size (in bytes).
	*
	* @return the block size.
	*/
    public int getBlockSize() {
		// Returns the stored number as it is, which the constructors fill in bytes.
		return blockSizeInBits.toBigInteger().intValue();
    }

	/**
	* Returns the IV for the RC5 algorithm.
	*
	* @return the IV.
	*/
    public byte[] getIV() {
		if (iv != null)
        	return iv.toByteArray();
		else
        	return null;
    }

	public boolean
	equals(Object obj)
	{
		if (!(obj instanceof RC5CBCParameter))
			return false;
		RC5CBCParameter param = (RC5CBCParameter)obj;
		
		// Checked after the type test; a null argument fails instanceof and returns false.
		if (param == this)
			return true;

		// the iv is optional and may be absent on either side
		boolean ivEquals = (iv == null) ? param.iv == null
				: param.iv != null && Arrays.equals(param.iv.encode(), iv.encode());

		// Values are compared as BigIntegers and the IVs by their encodings, not by object
		// identity.
		return param.blockSizeInBits.toBigInteger().equals(blockSizeInBits.toBigInteger()) &&
				ivEquals &&
				param.rounds.toBigInteger().equals(rounds.toBigInteger()) &&
				param.version.toBigInteger().equals(version.toBigInteger());
	}
}
