/*
 * Bundles the long-term and ephemeral EC key pairs used for ECMQV. Constructors route every key
 * through fixPublic or fixPrivate. These keep library EC keys and convert other key objects by
 * decoding their X.509 or PKCS#8 encoding with a codec and the EC key factory. The no-argument
 * constructor leaves all four keys null. The bundle reports format "None" and encodes to an empty
 * array.
 */
package com.zalmerix.tls.provider.spec;

import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.interfaces.ECMQVPrivateKey;
import com.zalmerix.tls.provider.interfaces.ECPrivateKey;
import com.zalmerix.tls.provider.interfaces.ECPublicKey;
import com.zalmerix.tls.provider.kf.ECCpresso_ECKeyFactory;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * <P>
 * An {@link ECMQVPrivateKey} implementation.
 */
public class ECCpresso_ECMQVPrivateKey implements ECMQVPrivateKey
{
	protected ECPublicKey longTermPub = null;
	protected ECPublicKey ephPub = null;
	protected ECPrivateKey longTermPriv = null;
	protected ECPrivateKey ephPriv = null;
	
	public ECCpresso_ECMQVPrivateKey()
	{ }
	
	public ECCpresso_ECMQVPrivateKey(KeyPair longTerm, KeyPair ephemeral)
	{
		// Maps the first pair to the long-term keys and the second pair to the ephemeral keys.
		this(longTerm.getPublic(), longTerm.getPrivate(),
			ephemeral.getPublic(), ephemeral.getPrivate());
	}
	
	public ECCpresso_ECMQVPrivateKey(PublicKey longTermPub, PrivateKey longTermPriv, PublicKey ephPub, PrivateKey ephPriv)
	{
		this.longTermPub = fixPublic(longTermPub);
		this.longTermPriv = fixPrivate(longTermPriv);
		this.ephPub = fixPublic(ephPub);
		this.ephPriv = fixPrivate(ephPriv);
	}
	
	public static ECPublicKey fixPublic(PublicKey key)
	{
		// A key already of the library type is returned as the same object, without conversion.
		if (key instanceof ECPublicKey)
			return (ECPublicKey)key;
		
		ECCpresso_ECKeyFactory kf = new ECCpresso_ECKeyFactory();
        // Any other key must supply an X.509 encoding from getEncoded, which the codec decodes
        // into a KeySpec for the factory.
        KeyCodec keyCodec = KeyCodecManager.getCodec(null, true, "ECMQV",
            1, "X509", false);
        KeySpec ks = keyCodec.decode(key.getEncoded());

        ECPublicKey newkey = (ECPublicKey) kf.createPublicKey(ks);
        
        return newkey;
	}
	
	public static ECPrivateKey fixPrivate(PrivateKey key)
	{
		if (key instanceof ECPrivateKey)
			return (ECPrivateKey)key;
		
		ECCpresso_ECKeyFactory kf = new ECCpresso_ECKeyFactory();
        // Same conversion as fixPublic, but with the PKCS#8 private key codec.
        KeyCodec keyCodec = KeyCodecManager.getCodec(null, false, "ECMQV",
            1, "PKCS8", false);
        KeySpec ks = keyCodec.decode(key.getEncoded());

        ECPrivateKey newkey = (ECPrivateKey)kf.createPrivateKey(ks);
        
        return newkey;
	}

	/**
	 * Returns the long-term public key stored at construction.
	 */
	public ECPublicKey getPublicCert()
	{
		return longTermPub;
	}
	
	public ECPrivateKey getPrivateCert()
	{
		return longTermPriv;
	}
	
	public ECPublicKey getPublicEph()
	{
		return ephPub;
	}
	
	public ECPrivateKey getPrivateEph()
	{
		return ephPriv;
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
