/*
 * Reads and writes a public-key sequence as an AlgorithmIdentifier followed by a raw encodable
 * holding the key bytes, in the same order both ways. getKeySpec then parses those bytes as a DER
 * INTEGER and combines it with the P, Q and G of the algorithm's DSA parameters into a
 * DSAPublicKeySpec.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Encodable;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DecodeException;
import com.zalmerix.security.asn1.DerInput;
import com.zalmerix.security.asn1.DerReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.asn1.Sequence;
import com.zalmerix.security.crypto.dsa.DSAParameters;

import java.math.BigInteger;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA SubjectPublicKeyInfo field.
 * <pre>
 *
 *   SubjectPublicKeyInfo ::= SEQUENCE {
 *        algorithm            AlgorithmIdentifier,
 *        subjectPublicKey     BIT STRING }
 * </pre>
 */
public class DsaPublicKeyInfo extends Sequence
{
	AlgorithmIdentifier algorithm;
	Asn1Encodable publicKey;

	public DsaPublicKeyInfo()
	{
		algorithm = new AlgorithmIdentifier();
		publicKey = new Asn1Encodable();
	}
	public DsaPublicKeyInfo(AlgorithmIdentifier algorithm, byte[] publicKey)
	{
		this.algorithm = algorithm;
		this.publicKey = new Asn1Encodable(publicKey);
	}


	public byte[] getPublicKeyBytes() { return publicKey.getContent(); }
	public AlgorithmIdentifier getAlgorithm() { return algorithm; }

	public void decode(DerInput in) throws DecodeException
	{
		algorithm.accept(in);
		publicKey.accept(in);
	}

	public void encode(Asn1Visitor out) throws EncodeException
	{
		algorithm.accept(out);
		publicKey.accept(out);
	}

	public DSAPublicKeySpec getKeySpec()
	{
		DSAPublicKeySpec spec = null;
		try
		{
			DSAParameters params = (DSAParameters)algorithm.getParameters();
			// The key bytes themselves hold a DER INTEGER, so a second reader decodes them apart
			// from the outer structure.
			DerReader reader = new DerReader(publicKey.getContent());
			IntegerValue value = new IntegerValue();
			value.accept(reader);
			// BigInteger reads the content as big-endian two's complement, so a leading zero keeps
			// a value positive when its top bit is set; for example, bytes 0x00 0x80 give 128.
			spec = new DSAPublicKeySpec(new BigInteger(value.getContent()), params.getP(), params.getQ(), params.getG());
		}
		catch (DecodeException e)
		{
		}
		// Stays null when the key bytes fail to decode as an INTEGER.
		return spec;
	}

}
