/*
 * Decodes and encodes a sequence of an optional BOOLEAN flag followed by an optional INTEGER path
 * length, each read only when the peeked tag matches. A missing flag resets to false, and encoding
 * writes the flag only when it is true.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DecodeException;
import com.zalmerix.security.asn1.DerInput;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.asn1.OctetString;
import com.zalmerix.security.asn1.Sequence;

public class BasicConstraints extends Sequence
{
	public static final boolean CRITICAL_DEFAULT = false;

	private OctetString critical = new OctetString(CRITICAL_DEFAULT);	/* field is really a boolean */
	private IntegerValue pathLength = null;



	public boolean isCritical() { return critical.getValue(); }

	/**
	 * Returns -1 when no path length was decoded; hasPathLength tells this apart from a real
	 * value.
	 */
	public int getPathLength()
	{
		if (pathLength == null)
			return -1;
		return pathLength.getValue().intValue();
	}

	public boolean hasPathLength()
	{
		return pathLength != null;
	}

	protected void decode(DerInput in) throws DecodeException
	{
		int tag = in.peekTag();
		if (tag == 1)			// BOOLEAN
		{
			critical.accept(in);
		}
		else
			critical = new OctetString(CRITICAL_DEFAULT);

		// Peeks again because reading the flag advanced the input.
		tag = in.peekTag();
		if (tag == 2)			// INTEGER
		{
			pathLength = new IntegerValue();
			pathLength.accept(in);
		}
	}


	protected void encode(Asn1Visitor out) throws EncodeException
	{
		if (critical.getValue() == true)	/* only encode boolean if true */
			critical.accept(out);

		if (pathLength != null)
			pathLength.accept(out);
	}
}
