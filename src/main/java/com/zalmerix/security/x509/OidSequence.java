/*
 * Decodes a sequence of object identifiers and returns their dotted strings, in order, as a
 * Vector.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.ObjectIdentifier;
import com.zalmerix.security.asn1.SequenceOf;

import java.util.Vector;

public class OidSequence extends SequenceOf
{
	public OidSequence()
	{
		super(new ObjectIdentifier());
	}
	
	public Vector getOidStrings()
	{
		Vector v = new Vector();
		for (int i = 0; i < size(); i++)
		{
			v.addElement(get(i).toString());
		}
		return v;
	}
}
