/*
 * Holds an object identifier and a parameters value and reads or writes them as a DER sequence
 * through the Sequence base's decode and encode hooks. Decoding reads the OID first, and its
 * dotted string picks which parameter object to create: DSA parameters, an object identifier,
 * NULL, or PBE parameters. Unknown OIDs abort decoding. The parameter object is read only when the
 * next tag matches its expected tag, so absent parameters leave a fresh, unread instance in place.
 */
package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Object;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DecodeException;
import com.zalmerix.security.asn1.DerInput;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.NullValue;
import com.zalmerix.security.asn1.ObjectIdentifier;
import com.zalmerix.security.asn1.Sequence;
import com.zalmerix.security.crypto.dsa.DSAParameters;
import com.zalmerix.security.crypto.pbe.PbeParameters;

import java.security.interfaces.DSAParams;

/**
 * Algorithm identifier: an object identifier with optional parameters.
 */
public class AlgorithmIdentifier extends Sequence
{
	ObjectIdentifier oid;
	/**
	 * Not null after construction or a successful decode, because every constructor substitutes a
	 * NullValue.
	 */
	Asn1Object parameters;

	public AlgorithmIdentifier()
	{
		oid = new ObjectIdentifier();
		parameters = new NullValue();
	}

	/**
	 * ObjectIdentifier parses the string and may throw DecodeException; a null parameters argument
	 * becomes a NullValue so encode always has an element to visit.
	 */
	public AlgorithmIdentifier(String oidStr, Asn1Object parameters) throws DecodeException
	{
		oid = new ObjectIdentifier(oidStr);
		if (parameters == null)
			this.parameters = new NullValue();
		else
			this.parameters = parameters;
	}

	public AlgorithmIdentifier(ObjectIdentifier oid)
	{
		this.oid = oid;
		this.parameters = new NullValue();
	}

	public ObjectIdentifier getOid() { return oid; }
	public Asn1Object getParameters() { return parameters; }

	/**
	 * Maps the dotted OID string to a display name by exact match; three different OIDs all yield
	 * "ECDSA", and any OID not listed returns null.
	 */
	public String getAlgorithmName()
	{
		String name = null;
		String oidStr = oid.toString();
		if (oidStr.equals("1.2.840.113549.1.1.1"))
			name = "RSA";
		else if (oidStr.equals("1.2.840.113549.1.1.4"))
			name = "MD5withRSA";
		else if (oidStr.equals("1.2.840.113549.1.1.2"))
			name = "MD2withRSA";
		else if (oidStr.equals("1.2.840.113549.1.1.5"))
			name = "SHA1withRSA";
		else if (oidStr.equals("1.3.132.2.0") || oidStr.equals("1.2.840.10045.2.1"))
			name = "ECDSA";
		else if (oidStr.equals("1.2.840.10045.4.1"))
			name = "ECDSA";
		else if (oidStr.equals("1.2.840.10040.4.1"))
			name = "DSA";
		else if (oidStr.equals("1.2.840.10040.4.3"))
			name = "SHA/DSA";
		else if (oidStr.equals("1.2.840.113549.1.5.3"))
			name = "MD5/DES-CBC";
		return name;
	}

	/** DSA only */
	public DSAParams getDsaParams()
	{
		// Returns null when decode chose a NullValue, which happens when a DSA identifier carries
		// a NULL tag.
		if (parameters != null && parameters instanceof DSAParameters)
			return ((DSAParameters)parameters).getParams();
		return null;
	}

	protected void decode(DerInput in) throws DecodeException
	{
		//
		// oid
		//
		oid.accept(in);

		//
		// parameters
		//
		String oidStr = oid.toString();
		// Cleared so no parameter object from an earlier decode is reused; every branch below
		// either assigns a fresh instance or throws.
		parameters = null;
		if (oidStr.equals("1.2.840.10040.4.1"))
		{
			// Under the DSA key OID the parameters may be an explicit NULL (tag 5) instead of a
			// parameter structure, so the tag is peeked to pick the matching type.
			if (in.peekTag() == 5)		// NULL
				parameters = new NullValue();
			else
				parameters = new DSAParameters();
		}
		else if (oidStr.equals("1.3.132.2.0") || oidStr.equals("1.2.840.10045.2.1"))
		{
			// For these two OIDs the parameter is itself an object identifier.
			parameters = new ObjectIdentifier();
		}
		else if (oidStr.equals("1.2.840.113549.1.1.2") ||
				oidStr.equals("1.2.840.113549.1.1.1") ||
				oidStr.equals("1.2.840.113549.1.1.4") ||
				oidStr.equals("1.2.840.113549.1.1.5") ||
				oidStr.equals("1.2.840.10040.4.3") ||
				oidStr.equals("1.2.840.10045.4.1"))
		{
			parameters = new NullValue();
		}
		else if (oidStr.equals("1.2.840.113549.1.5.3"))
		{
			parameters = new PbeParameters();
		}
		else
		{
			// Stops decoding with a localized message followed by the OID; for example, an OID of
			// 1.2.3 ends the message with "1.2.3".
			throw new DecodeException(Resources.getMessage("229")+oidStr);
		}

		//
		// Parameters are optional; decode them only when the next tag matches.
		//
		if (in.peekTag() == parameters.getExpectedTag())
		{
			// When the tags differ, for example because the sequence ends after the OID, the fresh
			// instance stays unread.
			parameters.accept(in);
		}
	}

	
	/**
	 * Writes the OID and then the parameters unconditionally, so the parameters object is visited
	 * even when decode found none.
	 */
	protected void encode(Asn1Visitor out) throws EncodeException
	{
		oid.accept(out);
		parameters.accept(out);
	}

}
