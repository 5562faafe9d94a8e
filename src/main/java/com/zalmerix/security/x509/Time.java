/*
 * Wraps a UTCTime or a GeneralizedTime, whichever tag decode finds, and forwards the tag, calendar
 * and encoding to that field. With neither set, getTag returns 0, getTime returns null and encode
 * throws.
 */
package com.zalmerix.security.x509;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.ConstructedValue;
import com.zalmerix.security.asn1.DecodeException;
import com.zalmerix.security.asn1.DerInput;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.GeneralizedTime;
import com.zalmerix.security.asn1.UtcTime;

import java.util.Calendar;

/**
 * Time value: either a UTCTime or a GeneralizedTime.
 */
public class Time extends ConstructedValue
{
	private UtcTime utcTime = null;
	private GeneralizedTime generalizedTime = null;

	public byte getTag()
	{
		if (utcTime != null)
			return utcTime.getTag();
		else if (generalizedTime != null)
			return generalizedTime.getTag();
		else
			return 0;
	}

	public Calendar getTime()
	{
		if (utcTime != null)
			return utcTime.getTime();
		else if (generalizedTime != null)
			return generalizedTime.getTime();
		else
			return null;
	}

	protected void decode(DerInput in) throws DecodeException
	{
		// Tag 23 is tried before tag 24, and one decode fills only one field; any other tag fails
		// with a localized message.
		if (in.peekTag() == 23)			// UTCTime
		{
			utcTime = new UtcTime();
			utcTime.accept(in);
		}
		else if (in.peekTag() == 24)		// GeneralizedTime
		{
			generalizedTime = new GeneralizedTime();
			generalizedTime.accept(in);
		}
		else
			throw new DecodeException(Resources.getMessage("234"));
	}


	/**
	 * UTCTime takes precedence if both fields are ever set; an undecoded Time cannot be encoded.
	 */
	protected void encode(Asn1Visitor out) throws EncodeException
	{
		if (utcTime != null)
			utcTime.accept(out);
		else if (generalizedTime != null)
			generalizedTime.accept(out);
		else
			throw new EncodeException(Resources.getMessage("235"));
	}

}
