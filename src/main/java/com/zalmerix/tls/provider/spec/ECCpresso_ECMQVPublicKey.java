/*
 * Public counterpart holding a long-term and an ephemeral EC public key for ECMQV, each normalised
 * by ECCpresso_ECMQVPrivateKey.fixPublic; it encodes to an empty array.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.tls.provider.interfaces.ECMQVPublicKey;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;

import java.security.PublicKey;

/**
 * <P>
 * An {@link ECMQVPublicKey} implementation.
 */
public class ECCpresso_ECMQVPublicKey implements ECMQVPublicKey
{
	protected ECPublicKey longTermPub = null;
	protected ECPublicKey ephPub = null;
	
	public ECCpresso_ECMQVPublicKey()
	{ }
	
	public ECCpresso_ECMQVPublicKey(PublicKey longTermPub, PublicKey ephPub)
	{
		// Keys of other types are converted through their X.509 encoding; library EC keys pass
		// through unchanged.
		this.longTermPub = ECCpresso_ECMQVPrivateKey.fixPublic(longTermPub);
		this.ephPub = ECCpresso_ECMQVPrivateKey.fixPublic(ephPub);
	}

	public ECPublicKey getPublicCert()
	{
		return longTermPub;
	}
	
	public ECPublicKey getPublicEph()
	{
		return ephPub;
	}
	
	public String getAlgorithm()
	{
		return "ECMQV";
	}
	
	public String getFormat()
	{
		return "None";
	}
	
	public byte[] getEncoded()
	{
		return new byte[0];
	}
}
