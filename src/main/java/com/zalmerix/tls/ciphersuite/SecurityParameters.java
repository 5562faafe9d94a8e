package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CryptoLabels;
import com.zalmerix.tls.provider.DigestCache;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.provider.spec.GenericKey;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class is used specify the parameters that are used in the SSL protocol.
 * This class performs functions such as deriving keys and providing user selected
 * ciphers and MAC functions.
 */

public final class SecurityParameters implements
		                          CryptoLabels,
		                          CryptoNames,
                                  ProtocolVersions
{
	private byte[] readMacSecret;
	private byte[] writeMacSecret;
	private byte[] readCipherSecret;
	private byte[] writeCipherSecret;
	private byte[] readIV;
	private byte[] writeIV;
	private byte[] clientRandom;
	private byte[] serverRandom;
	private long count =0;

	private int challengeLength;

	private final int KeyMaterialLength = 16;
	private Vector KeyMaterials;

	private byte[] masterSecret;
	private CipherSuite cipherSuite;
	private ProtocolVersion protocolVersion;
	Mac pendingReadMac = null;
	Mac pendingWriteMac = null;
	Cipher pendingReadCipher = null;
	Cipher pendingWriteCipher = null;
	/**
     * This constructor initializes the parameters required by the security layer.
     *
     * @param cipherSuite       the ciphersuites
     * @param masterSecret      the master secret, required to calculate the keys
     * @param clientRandom      the client random
     * @param serverRandom      the server random
     * @param preferredProtocol the preferred protocol to be used
     * @param isClient          true for client, false for server
     * @param hmac_md5			the instance of hmacmd5 used for prf
     * @param hmac_sha			the instance of hmacsha used for prf		
     * @throws NoSuchAlgorithmException
     *                          if the keys cannot be derived for the given protocol or algorithms.
     */
	public SecurityParameters(CipherSuite cipherSuite,
			                  byte[] masterSecret,
			                  byte[] clientRandom,
			                  byte[] serverRandom,
	                          ProtocolVersion preferredProtocol,
	                          boolean isClient,
	                          Mac hmac_md5,
	                          Mac hmac_sha) throws NoSuchAlgorithmException
	{
		this.masterSecret = masterSecret;
		this.cipherSuite = cipherSuite;
		this.protocolVersion = preferredProtocol;
		this.clientRandom = clientRandom;
		this.serverRandom = serverRandom;
		deriveKeys(clientRandom, serverRandom, isClient,hmac_md5,hmac_sha);
	}
	
	public SecurityParameters(CipherSuite cipherSuite,
			                  byte[] masterSecret,
			                  byte[] clientRandom,
			                  byte[] serverRandom,
	                          ProtocolVersion preferredProtocol,
	                          int challengeLength,
	                          boolean isClient) throws NoSuchAlgorithmException
	{
		this.masterSecret = masterSecret;
		this.cipherSuite = cipherSuite;
		this.protocolVersion = preferredProtocol;
		this.clientRandom = clientRandom;
		this.serverRandom = serverRandom;	
		this.challengeLength=challengeLength;	
		// This constructor supports SSL 2.0 only; any other version throws.
		if(preferredProtocol.equals(ProtocolVersions.SSL20))
		{
			makeSSL2Keys(isClient);
		}
		else
			throw new NoSuchAlgorithmException();
		
	}


	/**
     * Zeroes the secrets, IVs and randoms.
     */
	public void zeroize()
	{
		// Each buffer is checked for null because depending on the constructor used some were
		// never set; the master secret is not cleared here.
		if (readMacSecret != null)
			Arrays.fill( readMacSecret, (byte)0 );

		if (writeMacSecret != null)
			Arrays.fill( writeMacSecret, (byte)0 );

		if (readCipherSecret != null)
			Arrays.fill( readCipherSecret, (byte)0 );

		if (writeCipherSecret != null)
			Arrays.fill( writeCipherSecret, (byte)0 );

		if (readIV != null)
			Arrays.fill( readIV, (byte)0 );

		if (writeIV != null)
			Arrays.fill( writeIV, (byte)0 );

		if (clientRandom != null)
			Arrays.fill( clientRandom, (byte)0 );

		if (serverRandom != null)
			Arrays.fill( serverRandom, (byte)0 );
	}

	/**
     * @return the readcipher.
     * @exception  NoSuchAlgorithmException	inherited by the security layer
     * @exception  InvalidKeyException		inherited by the security layer
     */
	public Cipher createReadCipher()
	throws
	NoSuchAlgorithmException,
	InvalidKeyException
	{
		Cipher theCipher = getReadCipher();
		String algName = cipherSuite.getCipherAlgorithm();

		// GCM ciphers are keyed per record through createAEADReadCipher, so they are not set up
		// here.
		if (!cipherSuite.getCipherAlgMode().equalsIgnoreCase(
				"AESGCM"))
		{
			// The mode constants 1 and 2 select encrypt and decrypt; read ciphers use 2 and write
			// ciphers use 1.
			theCipher.init( 2,
					new GenericKey(readCipherSecret,algName),
					readIV);
		}
		return theCipher;
	}
	
	public byte[] getReadIV() {
		return readIV;
	}
	public byte[] getWriteIV() {
		return writeIV;
	}

		
	/**
     * @return the writecipher.
     * @exception  NoSuchAlgorithmException	inherited by the security layer
     * @exception  InvalidKeyException		inherited by the security layer
     */	
	public Cipher createAEADWriteCipher(Object[] explicitNonce)
	throws
	NoSuchAlgorithmException,
	InvalidKeyException
	{		
		// The sequence counter is bumped before use, so the first record uses 1, and each write
		// cipher call consumes a fresh value; the same count must never be reused with one key.
		count++;
		int high = (int)(count>>32);
		int low = (int)(count);
		// The 64-bit count is written big-endian; e.g. count 0x0000000100000002 gives 00 00 00 01
		// 00 00 00 02.
		byte[] countByte = new byte[8];
		countByte[0] = (byte)(high>>24);
        countByte[1] = (byte)(high>>16);
        countByte[2] = (byte)(high>>8);
        countByte[3] = (byte)(high);
        countByte[4] = (byte)(low>>24);
        countByte[5] = (byte)(low>>16);
        countByte[6] = (byte)(low>>8);
        countByte[7] = (byte)(low);
		
        Cipher theCipher = getWriteCipher();
		String algName = cipherSuite.getCipherAlgorithm();
		
		// The full nonce is the fixed IV from the key block followed by the 8-byte counter; with
		// the 4-byte GCM fixed IV that makes 12 bytes.
		byte[] fixedIVFinal = new byte[writeIV.length+8];
		System.arraycopy(writeIV, 0, fixedIVFinal, 0, writeIV.length);
		System.arraycopy(countByte, 0, fixedIVFinal, writeIV.length, 8);
		// The full nonce is handed back through explicitNonce[0] so the caller can send its
		// explicit part with the record.
		explicitNonce[0] = fixedIVFinal;
		
		if (cipherSuite.getCipherAlgMode().equalsIgnoreCase(
				"AESGCM"))
		{
			theCipher.init( 1,
					new GenericKey(writeCipherSecret,algName),
					explicitNonce);
		}
		return theCipher;
	}
	
	/**
     * @return the readcipher.
     * @exception  NoSuchAlgorithmException	inherited by the security layer
     * @exception  InvalidKeyException		inherited by the security layer
     */
	public Cipher createAEADReadCipher(Object[] explicitNonce)
	throws
	NoSuchAlgorithmException,
	InvalidKeyException
	{
		Cipher theCipher = getReadCipher();
		String algName = cipherSuite.getCipherAlgorithm();
		
		// On read, explicitNonce[0] must hold at least 8 bytes taken from the received record; it
		// is then replaced with the full fixed IV plus those bytes.
		byte[] fixedIVFinal = new byte[readIV.length+8];
		System.arraycopy(readIV, 0, fixedIVFinal, 0, readIV.length);
		System.arraycopy(explicitNonce[0], 0, fixedIVFinal, readIV.length, 8);
		explicitNonce[0] = fixedIVFinal;
		
		if ( cipherSuite.getCipherAlgMode().equalsIgnoreCase(
				 "AESGCM"))
		{
			theCipher.init( 2,
					new GenericKey(readCipherSecret,algName),
					explicitNonce);
		}
		return theCipher;
	}
	
	public long getCount()
	{
		return count;
	}

	public CipherSuite getCipherSuite()
	{
		return cipherSuite;
	}
	
	/**
     * @return the writecipher.
     * @exception  NoSuchAlgorithmException	inherited by the security layer
     * @exception  InvalidKeyException		inherited by the security layer
     */	
	public Cipher createWriteCipher()
	throws
	NoSuchAlgorithmException,
	InvalidKeyException
	{
		
		String algName = cipherSuite.getCipherAlgorithm();
		Cipher theCipher = getWriteCipher();
		theCipher.init( 1,
				new GenericKey(writeCipherSecret,algName),
				writeIV);
		return theCipher;
	}

	
	/**
	 * Creates a new {@link Mac} object for
	 * incoming packets, and initializes it with the read MAC
	 * secret.
	 * @return a Mac object for incoming packets
	 * @exception  NoSuchAlgorithmException	inherited by the security layer
     */
	public Mac createReadMac() throws NoSuchAlgorithmException
	{
		try
		{
			Mac theMac = getReadMac();
			// The Mac receives a clone, so zeroize() on this object does not clear the key the Mac
			// holds.
			theMac.init(new GenericKey(readMacSecret.clone()));
			return theMac;
		}
		catch (InvalidKeyException e)
		{
			// A bad key is logged and null is returned instead of an exception, so callers must
			// check for null.
			SSLLog.log(3, this,  e);
			return null;
		}
	}

	/**
	 * Creates a new {@link Mac} object for
	 * outgoing packets, and initializes it with the write
	 * MAC secret.
	 * @return a Mac object for outgoing packets
	 * @exception  NoSuchAlgorithmException	inherited by the security layer
     */
	public Mac createWriteMac() throws NoSuchAlgorithmException
	{
		try
		{
			Mac theMac = getWriteMac();
			theMac.init(new GenericKey(writeMacSecret.clone()));
			return theMac;
		}
		catch (InvalidKeyException e)
		{
			SSLLog.log(3, this,  e);
			return null;
		}
	}

	private Mac getReadMac() throws NoSuchAlgorithmException
	{
		// The Mac is created once and reused, so repeated calls return the same object,
		// initialized again.
		if (pendingReadMac == null)
			pendingReadMac = getMac();
		return pendingReadMac;
	}

	private Mac getWriteMac() throws NoSuchAlgorithmException
	{
		if (pendingWriteMac == null)
			pendingWriteMac = getMac();
		return pendingWriteMac;
	}

		
	private Cipher getReadCipher() throws NoSuchAlgorithmException
	{
		if (pendingReadCipher == null)
		{
			String cipherName = cipherSuite.getCipherAlgMode();
			
			pendingReadCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS","Cipher", cipherName, 0);			
		}
		return pendingReadCipher;
	}

	private Cipher getWriteCipher() throws NoSuchAlgorithmException
	{
		if (pendingWriteCipher == null)
		{	
			String cipherName = cipherSuite.getCipherAlgMode();							
			pendingWriteCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS","Cipher", cipherName, 0);
			
		}
		return pendingWriteCipher;
	}
	
	
	
	private Mac getMac() throws NoSuchAlgorithmException
	{		
		String alg_name =  cipherSuite.getMacAlgorithm();				
		Mac theMac = null;	
		// TLS 1.2 maps suite names to HMAC names including SHA-256/384; any name not listed is
		// passed on unchanged.
		if (this.protocolVersion.isTLS12()) {
			
			if(alg_name.equals("SHA1"))
				alg_name="HmacSHA1";
			else if(alg_name.equals("MD5"))
				alg_name="HmacMD5";
			else if(alg_name.equals("SHA256"))
				alg_name="HmacSHA256";
			else if(alg_name.equals("SHA384"))
				alg_name="HmacSHA384";			
			theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", alg_name, 0);
		}
		
		else if (this.protocolVersion.equals(ProtocolVersions.TLS10) 
				|| this.protocolVersion.equals(ProtocolVersions.TLS11)) 
		{
			if(alg_name.equals("SHA1"))
				alg_name="HmacSHA1";
			else if(alg_name.equals("MD5"))
				alg_name="HmacMD5";
			theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", alg_name, 0);			
		}
		else if (this.protocolVersion.equals(ProtocolVersions.SSL30)) 
		{
			// For SSL 3.0 and 2.0 only SHA1 and MD5 are mapped; any other name leaves the result
			// null.
			if(alg_name.equals("SHA1"))
				theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", "SSL3MAC_SHA", 0);	
			else if(alg_name.equals("MD5"))
				theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", "SSL3MAC_MD5", 0);	
		}
		
		else if (this.protocolVersion.equals(ProtocolVersions.SSL20)) 
		{
			if(alg_name.equals("SHA1"))
				theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", "SSL2MAC_SHA", 0);	
			else if(alg_name.equals("MD5"))
				theMac= (Mac)TLSSystem.getProviderManager().createObject("TLS","MAC", "SSL2MAC_MD5", 0);	
		}
		else
			throw new NoSuchAlgorithmException("Internal error");	
		
		return theMac;
	}

	public void forget()
	{
		// no-op
	}

	// implementation specific
		private static byte[] SSL3_PRF_ITERATION(byte[] secret,
				                          byte[] clientRandom,
				                          byte[] serverRandom,
				                          int iteration)
		throws NoSuchAlgorithmException
		{
			MessageDigest md5 = DigestCache.getWorkingMD5();
			MessageDigest sha = DigestCache.getWorkingSHA1();


			// create the first bytes of each iteration
			// 65 == A
			int bytes = 65+iteration;
			byte[] first = new byte[iteration+1];
			for (int i = 0; i <= iteration; i++)
				first[i] = (byte) bytes;

			// do the sha first
			sha.update ( first ); // e.g. AAA, BBB, etc

			sha.update ( secret );
			sha.update ( clientRandom );
			sha.update ( serverRandom );

			md5.update ( secret );

			// finish the md5 with the SHA digest
			return md5.digest( sha.digest() );
		}

	// implementation specific
	/**
     * This method is used to calculate the key matrial. The output is later split
     * to generate keys.
     *
     * @param secret         the master secret
     * @param clientRandom   the client random
     * @param serverRandom   the server random
     * @param bytesRequired the required number of bytes
     * @throws NoSuchAlgorithmException
     */
	public static byte[] SSL3_PRF(byte[] secret,
			                byte[] clientRandom,
			                byte[] serverRandom,
			                int bytesRequired)
	throws NoSuchAlgorithmException
	{
		byte[] keyMaterial = new byte[bytesRequired];

		ByteArrayOutputStream baos = new ByteArrayOutputStream ( bytesRequired + 16 );

		int bytesHandled = 0;

		try
		{
			// Whole 16-byte blocks are produced until bytesRequired is reached; e.g. 104 bytes
			// needs 7 blocks (112 bytes), and the copy below drops the last 8.
			for (int i = 0; bytesHandled < bytesRequired; i++)
			{
				baos.write ( SSL3_PRF_ITERATION (secret, clientRandom, serverRandom, i) );
				bytesHandled += 16;
			}

			System.arraycopy( baos.toByteArray(),0,keyMaterial,0,bytesRequired);
		}
		catch (IOException e)
		{
			// we don't expect an exception, but if we happen to get
			// one, just log it and return an all zeros byte-array
			SSLLog.log(3, SecurityParameters.class, e);
		}

        return keyMaterial;
	}
	
	

	/*
	 * TLS 1.0/1.1 PRF over the concatenation of the two seeds.
	 *
	 * @param secret		the master secret
	 * @param label			the label
	 * @param clientRandom	the first part of the seed
	 * @param serverRandom	the second part of the seed
	 * @param bytesRequired	the number of bytes required
	 * @param hmac_md5		the instance of hamcmd5 used for prf
     * @param hmac_sha		the instance of hmacsha used for prf
	 * @return the output of the prf
	 */
	public static byte[] TLS_PRF(byte[] secret,
			       byte[] label,
			       byte[] clientRandom,
			       byte[] serverRandom,
			       int bytesRequired,
			       Mac hmac_md5,
                   Mac hmac_sha)
	throws NoSuchAlgorithmException
	{
		byte[] seed = new byte[clientRandom.length + serverRandom.length];
		System.arraycopy (clientRandom,0,seed,0,clientRandom.length);
		System.arraycopy (serverRandom,0,seed,clientRandom.length,serverRandom.length);
				
		return TLS_PRF( secret,
				        label,
				        seed,		            
				        bytesRequired,
				        hmac_md5,
                        hmac_sha);
	}
	
	public static byte[] TLS12_PRF(byte[] secret,
		       byte[] label,
		       byte[] clientRandom,
		       byte[] serverRandom,
		       int bytesRequired,
		       Mac hmac_sha)
		throws NoSuchAlgorithmException
		{
			byte[] seed = new byte[clientRandom.length + serverRandom.length];
			System.arraycopy (clientRandom,0,seed,0,clientRandom.length);
			System.arraycopy (serverRandom,0,seed,clientRandom.length,serverRandom.length);
					
			return TLS12_PRF( secret,
					        label,
					        seed,		            
					        bytesRequired,					        
	                        hmac_sha);
		}
			
	public static byte[] TLS_PRF(byte[] secret,
			                     byte[] label,
			                     byte[] seed,
			                     int bytesRequired,
			                     Mac hmac_md5,
                                 Mac hmac_sha)
	throws NoSuchAlgorithmException
	{	
		int sLen1,sLen2;		
		// The secret is split into two halves that overlap by one byte when its length is odd;
		// e.g. 48 bytes gives two 24-byte halves at offsets 0 and 24, while 49 bytes gives two
		// 25-byte halves at offsets 0 and 24.
		sLen1 = secret.length / 2;
		
		if (secret.length % 2 == 0) {
			sLen2 = sLen1;
		}else {
			sLen2 = sLen1 + 1;
			
		}
		byte[] s1 = new byte[sLen2];
		byte[] s2 = new byte[sLen2];
				
		System.arraycopy(secret, 0, s1, 0, sLen2);
		System.arraycopy(secret, sLen1, s2, 0, sLen2);
		
		GenericKey md5Key = new GenericKey(s1); 		
		GenericKey shaKey = new GenericKey(s2);		
		hmac_md5.reset ();
        hmac_sha.reset ();
		// If init fails, the exception is logged and rethrown, so no output is produced with
		// whatever key the Mac already holds.
		try 
		{
			hmac_md5.init(md5Key);
			hmac_sha.init(shaKey);
		}
		catch (InvalidKeyException e) 
		{
		    SSLLog.log(3, SecurityParameters.class, e);
		    throw new NoSuchAlgorithmException(e.getMessage(), e);
	    }
	    byte[] p_hashSeed = new byte[label.length + seed.length];
		System.arraycopy(label,0,p_hashSeed,0,label.length);
		System.arraycopy(seed,0,p_hashSeed,label.length,seed.length);					
		byte[] p_md5 = p_hash(hmac_md5,p_hashSeed,bytesRequired);
		byte[] p_sha = p_hash(hmac_sha,p_hashSeed,bytesRequired);	
		byte[] output= new byte[bytesRequired];
		// The two P_hash streams are XORed byte for byte; both are exactly bytesRequired long, so
		// neither index can run past its array.
		for (int i=0; i < output.length; i++)
		{
			output[i] =  (byte)(p_md5[i] ^ p_sha[i]);			
		}		
		SSLLog.log(3, SecurityParameters.class,"TLS_PRF SSl3 - TLS1.1  \n");
		return output;
	}
	
	public static byte[] TLS12_PRF(byte[] secret,
            byte[] label,
            byte[] seed,
            int bytesRequired,          
            Mac hmac_sha)
	throws NoSuchAlgorithmException
	{
		GenericKey shaKey = new GenericKey(secret);		
		hmac_sha.reset ();
		try 
		{
			hmac_sha.init(shaKey);
		}
		catch (InvalidKeyException e) 
		{
			SSLLog.log(3, SecurityParameters.class, e);
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
		byte[] p_hashSeed = new byte[label.length + seed.length];
		System.arraycopy(label,0,p_hashSeed,0,label.length);
		System.arraycopy(seed,0,p_hashSeed,label.length,seed.length);						
		byte[] p_sha = p_hash(hmac_sha,p_hashSeed,bytesRequired);
		SSLLog.log(3, SecurityParameters.class,"TLS_PRF TLS1.2: " + hmac_sha.getAlgorithm() + "\n");
		return p_sha;					       
	}
	
	private static byte[] p_hash(Mac mac,
			                     byte[] seed_1,
			                     int bytesRequired
				) 
	{
		int digestSize = mac.getMacLength();		
		
		int iterations = bytesRequired / digestSize;
		
		if (bytesRequired % digestSize != 0) 
		{
			iterations++;
		}
		
		byte[] out = new byte[iterations * digestSize];
		byte[] A = seed_1.clone();
		int outIndex = 0;
		
		for (int i=0; i < iterations; i++) {
			
		    // A(i) = HMAC(A(i-1)), starting from A(0) = seed; each output block is HMAC(A(i) +
		    // seed), so A must be advanced before the block is computed.
		    A = mac.doFinal(A);		    
			mac.update(A);		
			byte[] tmp = mac.doFinal(seed_1);	
			System.arraycopy(tmp,0,out,outIndex,tmp.length);
			outIndex += tmp.length;

			//Zero out tmp before discarding it.
			Arrays.fill(tmp, (byte)0);
		}
		byte[] res;
		// Only the last block can overshoot; the surplus bytes are dropped and the full buffer is
		// zeroed so no extra key material stays on the heap.
		if (out.length > bytesRequired) {			
			// need to truncate output to the required number of bytes,
			// and copy into temporary buffer
			res = new byte[bytesRequired];
			System.arraycopy(out,0,res,0,bytesRequired);
			
			//Zero out the larger buffer.
			Arrays.fill(out, (byte)0);
		} 
		else {
			res = out;
		}		
		return res;
	}
	

	private final void deriveKeys(byte[] clientRandom,
		                          byte[] serverRandom,
		                          boolean isClient,
		                          Mac hmac_md5,
                                  Mac hmac_sha) 
	                              throws NoSuchAlgorithmException 
	{
		
		// generate the key matrial
		byte[][] keys = makeKeys(clientRandom, serverRandom,hmac_md5,hmac_sha);

		/*
		 * If it's exportable, perform the operations required to derive
		 * the export keys
		 */
		if (cipherSuite.isExportable()) 
		{
			makeKeysExportable(keys, clientRandom, serverRandom,hmac_md5,hmac_sha);
		}

		assignKeys(keys, isClient);

	}

	/*
	 * This method derives the final export cipher keys and IVs from the
	 * keys that were derived previously.
	 */
	private final void makeKeysExportable(byte[][] keys,
			byte[] clientRandom,
			byte[] serverRandom,
			Mac hmac_md5,
			Mac hmac_sha)
	throws NoSuchAlgorithmException {
		
		//Compute the IV's and keys required
		Cipher theCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS","Cipher", cipherSuite.getCipherAlgMode(), 0);
		int ivSize = theCipher.getBlockSize();		
		int cipherkey_length = cipherSuite.getCipherKeyLength();
		
		// Export keys are re-derived from the key-block keys with the randoms; the IVs come from a
		// PRF keyed with an empty secret, so they depend only on the randoms.
		if (protocolVersion.isTLS12()) {
			
			hmac_sha.reset();
			//Note this one is take the hash of the keys derived ealier...
			keys[2] = TLS12_PRF(keys[2], CLIENT_WRITE_KEY, clientRandom,
								serverRandom, cipherkey_length,
								hmac_sha);

			keys[3] = TLS12_PRF(keys[3], SERVER_WRITE_KEY, clientRandom,
								serverRandom, cipherkey_length,
								hmac_sha);

			byte keyBlock[] = TLS12_PRF(new byte[0],IV_BLOCK, clientRandom,
										serverRandom, 2 * ivSize,
										hmac_sha);

			// keys[4] and keys[5] must already be ivSize long, as sized by makeKeys from the same
			// block size.
			System.arraycopy(keyBlock, 0, keys[4], 0, ivSize);
			System.arraycopy(keyBlock, ivSize, keys[5], 0, ivSize);

		}
		else if (protocolVersion.equals(ProtocolVersions.TLS10)
				|| protocolVersion.equals(ProtocolVersions.TLS11))
		{
			hmac_md5.reset();
			hmac_sha.reset();
			//Note this one is take the hash of the keys derived ealier...
			keys[2] = TLS_PRF(  keys[2],
								CLIENT_WRITE_KEY,
								clientRandom,
								serverRandom,							
								cipherkey_length,
								hmac_md5,
                                hmac_sha);

			keys[3] = TLS_PRF(  keys[3],
				                SERVER_WRITE_KEY,
				                clientRandom,
				                serverRandom,
				                cipherkey_length,
				                hmac_md5,
                                hmac_sha);
			
			byte keyBlock[] = TLS_PRF(  new byte[0],
                    					IV_BLOCK,
                    					clientRandom,
                    					serverRandom,			                
                    					2 * ivSize,
                    					hmac_md5,
                                        hmac_sha);		                
			
			System.arraycopy( keyBlock, 0, keys[4], 0, ivSize );
			
			System.arraycopy( keyBlock, ivSize, keys[5], 0, ivSize );
		}
		else if (protocolVersion.equals(ProtocolVersions.SSL30)) 	
		{
			// key = MD5(key + clientRandom + serverRandom), the server key
			// with the randoms swapped

			int length = cipherSuite.getCipherKeyLength();
			byte[] tmp = new byte[length];
			// make keyMaterial[2]
			MessageDigest md5 =(MessageDigest)TLSSystem.getProviderManager().createObject("TLS","MD", "MD5", 0);
			md5.update(keys[2]);
			md5.update(clientRandom);
			md5.update(serverRandom);
			// The MD5 digest is 16 bytes; only DES truncates it to the suite key length, and other
			// ciphers keep all 16 bytes.
			if (cipherSuite.getCipherAlgorithm().equals ( "DES" ))
			{
				System.arraycopy (md5.digest(),0,tmp,0,cipherSuite.getCipherKeyLength());
				keys[2] = tmp;
			}
			else
				keys[2] = md5.digest();

			// The server key hashes the randoms in the reverse order from the client key, and the
			// same rule applies to the two IVs below.
			md5.update(keys[3]);
			md5.update(serverRandom);
			md5.update(clientRandom);

			length = cipherSuite.getCipherKeyLength();
			tmp = new byte[length];

			if (cipherSuite.getCipherAlgorithm().equals("DES"))
			{
				System.arraycopy(md5.digest(),0,tmp,0,cipherSuite.getCipherKeyLength());
				keys[3]=tmp;
			}
			else
				keys[3] = md5.digest();

			md5.update(clientRandom);
			md5.update(serverRandom);
			System.arraycopy(md5.digest(),0,keys[4],0,ivSize);

			md5.update(serverRandom);
			md5.update(clientRandom);
			System.arraycopy(md5.digest(),0,keys[5],0,ivSize);

		}
		else 
		{
			throw new NoSuchAlgorithmException();
		}
		
		
	}
	
	private final void makeSSL2Keys(boolean isClient) throws NoSuchAlgorithmException 
	{					
		KeyMaterials = new Vector();
		byte[] masterSec;
		int cipherkey_length = cipherSuite.getCipherKeyLength();
		Cipher theCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS","Cipher", cipherSuite.getCipherAlgMode(), 0);
		int ivSize = theCipher.getBlockSize();
		masterSec = new byte[cipherkey_length];
		// The first cipherkey_length bytes of the master secret act as the key argument; the bytes
		// after it are used as the IV for both directions.
		System.arraycopy(this.masterSecret,0,masterSec,0,cipherkey_length);
		if(ivSize!=0)
		{
			readIV = new byte[ivSize];
			writeIV = new byte[ivSize];
			System.arraycopy(this.masterSecret,cipherkey_length,readIV,0,ivSize);
		    System.arraycopy(this.masterSecret,cipherkey_length,writeIV,0,ivSize);	
		}
		
		String alg = cipherSuite.getMacAlgorithm();
		byte num = '0';
		// the challenge is the tail of the client random
		byte[] challenge = new byte[challengeLength]; 
		// The challenge is the last challengeLength bytes of the client random, so challengeLength
		// must not exceed the random's length.
		System.arraycopy(this.clientRandom,clientRandom.length-challengeLength,challenge,0,challengeLength);
		MessageDigest md0 =(MessageDigest)TLSSystem.getProviderManager().createObject("TLS","MD", alg, 0);
		md0.update(masterSec);
		// The hashes are told apart only by the counter character '0', '1' and '2' fed in after
		// the secret.
		md0.update(num);		
		md0.update(challenge);
		md0.update(serverRandom);
		byte[] key_material0 = md0.digest();
		addKeyMaterial(key_material0);
		num++;	
		MessageDigest md1 =(MessageDigest)TLSSystem.getProviderManager().createObject("TLS","MD", alg, 0);
		md1.update(masterSec);
		md1.update(num);		
		md1.update(challenge);
		md1.update(serverRandom);
		byte[] key_material1 = md1.digest();
		addKeyMaterial(key_material1);
		num++;
		byte[] key_material2 = null;		
		MessageDigest md2 = null;
		//DES-EDE-CBC = cipherKeyLength = 24
		if(cipherkey_length==24)
		{
			md2 =(MessageDigest)TLSSystem.getProviderManager().createObject("TLS","MD", alg, 0);
			md2.update(masterSec);
			md2.update(num);		
			md2.update(challenge);
			md2.update(serverRandom);
			key_material2 = md2.digest();
			addKeyMaterial(key_material2);	
		}
		readCipherSecret = new byte[cipherkey_length];
		writeCipherSecret = new byte[cipherkey_length];
		writeMacSecret = new byte[cipherkey_length];
		readMacSecret = new byte[cipherkey_length];
		// The client reads with material 0 and writes with material 1; the server mirrors this so
		// both ends agree.
		if(isClient)
		{
			if(cipherkey_length==24)
			{
				System.arraycopy(key_material0,0,readCipherSecret,0,KeyMaterialLength);
				System.arraycopy(key_material1,0,readCipherSecret, KeyMaterialLength,8);
				
				System.arraycopy(key_material1,8, writeCipherSecret,0,8);
				System.arraycopy(key_material2,0, writeCipherSecret,8,KeyMaterialLength);
				
			}
			else {
				
				System.arraycopy(key_material0,0,readCipherSecret,0,cipherkey_length);
				System.arraycopy(key_material1,0,writeCipherSecret,0,cipherkey_length);
			}
		}
		else
		{
			//Server
			if(cipherkey_length==24)
			{
				System.arraycopy(key_material0,0,writeCipherSecret,0,KeyMaterialLength);
				System.arraycopy(key_material1,0,writeCipherSecret, KeyMaterialLength,8);			
				
				System.arraycopy(key_material1,8, readCipherSecret,0,8);
				System.arraycopy(key_material2,0, readCipherSecret,8,KeyMaterialLength);
				
			}
			else {

				System.arraycopy(key_material1,0,readCipherSecret,0,cipherkey_length);
				System.arraycopy(key_material0,0,writeCipherSecret,0,cipherkey_length);
			}		
		}	
		// The MAC secrets here are copies of the cipher secrets for the same direction.
		System.arraycopy(writeCipherSecret,0,writeMacSecret,0,cipherkey_length);
		System.arraycopy(readCipherSecret,0,readMacSecret,0,cipherkey_length);	
			
		return;
	}
	
	/**
	 * This method creates and returns an array of key material:
	 * client/server MAC secrets, client/server keys and client/server IVs.
	 */
	private final byte[][] makeKeys(byte[] clientRandom ,
			                 byte[] serverRandom,
			                 Mac hmac_md5,
                             Mac hmac_sha ) 
	                            throws NoSuchAlgorithmException {

		int macKeySize = 0;
		int cipherKeyMaterialLength = 0;
		int ivSize = 0;
		int keyBytesNeeded = 0;

		macKeySize = getReadMac().getMacLength();

		// GCM suites carry no separate MAC key, so the MAC part of the key block has length zero.
		if ( cipherSuite.getMode() != null && cipherSuite.getMode().indexOf("GCM")>-1) {
			macKeySize=0; //GCM does not use MAC 
		} 

		cipherKeyMaterialLength = cipherSuite.getCipherKeyMaterialLength();
		ivSize = getReadCipher().getBlockSize();
		
		// For GCM only a 4-byte fixed IV is drawn from the key block; the remaining 8 nonce bytes
		// are sent explicitly with each record.
		if ( cipherSuite.getMode() != null && cipherSuite.getMode().indexOf("GCM")>-1) {
			// GCM uses a 4-byte implicit nonce
			ivSize=4;
		} 


		// now figure out the key block size
		keyBytesNeeded = 2 * macKeySize + 2 * cipherKeyMaterialLength + 2*ivSize;

		byte[] keyBlock = null;
		
		if (this.protocolVersion.isTLS12()) {
			
			hmac_sha.reset();
			
			// Key expansion takes server random first and client random second, unlike the master
			// secret; swapping the two would give different keys from the peer.
			keyBlock = TLS12_PRF(masterSecret,
					KEY_EXPANSION, 
					serverRandom,
					clientRandom, 									
					keyBytesNeeded,
					hmac_sha);
		} 
		else if (this.protocolVersion.equals(ProtocolVersions.TLS10)
				|| this.protocolVersion.equals(ProtocolVersions.TLS11)) 
		{
			hmac_md5.reset();
			hmac_sha.reset();
			keyBlock = TLS_PRF(masterSecret, 
					           KEY_EXPANSION, 
					           serverRandom,
					           clientRandom, 									
					           keyBytesNeeded,
					           hmac_md5,
                               hmac_sha );

		} 
		else if (this.protocolVersion.equals(ProtocolVersions.SSL30)) 
		{
			keyBlock = SSL3_PRF(masterSecret, serverRandom,clientRandom, keyBytesNeeded);
		}
		else {
			throw new NoSuchAlgorithmException();
		}

		// The slices are taken in the same order as keyBytesNeeded was built; reordering either
		// place shifts every later key.
		byte[]	clientWriteMacSecret = new byte[macKeySize];
		byte[] serverWriteMacSecret = new byte[macKeySize];
		byte[] clientWriteKey  = new byte[cipherKeyMaterialLength];
		byte[] serverWriteKey = new byte[cipherKeyMaterialLength];
		byte[]	clientWriteIV = new byte[ivSize];
		byte[]	serverWriteIV = new byte[ivSize];
		System.arraycopy(keyBlock,0,clientWriteMacSecret,0,macKeySize);
		System.arraycopy(keyBlock,macKeySize,serverWriteMacSecret,0,macKeySize);
		System.arraycopy(
			keyBlock,
			2*macKeySize,
			clientWriteKey,
			0,
			cipherKeyMaterialLength);
		System.arraycopy(
			keyBlock,
			2*macKeySize+cipherKeyMaterialLength,
			serverWriteKey,
			0,
			cipherKeyMaterialLength);
		System.arraycopy(
			keyBlock,
			2*macKeySize+2*cipherKeyMaterialLength,
			clientWriteIV,
			0,
			ivSize);
		System.arraycopy(
			keyBlock,
			2*macKeySize+2*cipherKeyMaterialLength + ivSize,
			serverWriteIV,
			0,
			ivSize);

		// clear out the key_block
		Arrays.fill ( keyBlock, (byte)0 );

		// Index layout relied on by makeKeysExportable and assignKeys: 0/1 MAC secrets, 2/3 cipher
		// keys, 4/5 IVs, client before server.
		byte[][] keyMaterial = new byte[ 6 ][ ];

		keyMaterial[ 0 ] = clientWriteMacSecret;
		keyMaterial[ 1 ] = serverWriteMacSecret;
		keyMaterial[ 2 ] = clientWriteKey;
		keyMaterial[ 3 ] = serverWriteKey;
		keyMaterial[ 4 ] = clientWriteIV;
		keyMaterial[ 5 ] = serverWriteIV;

		return keyMaterial;
	}
	
	public byte[][] getKeyMaterial() {
		// Builds a fresh array from the stored pieces; this is only filled by the SSL 2.0
		// constructor, and any other use fails on the null list.
		byte[][] KMaterials = new byte[KeyMaterials.size()][KeyMaterialLength];
		for(int i=0;i<KeyMaterials.size();i++) {
			KMaterials[i] = (byte[])KeyMaterials.elementAt(i);
		}
		
		return KMaterials;
	}
	
	private void addKeyMaterial(byte[] KMaterial) {
		KeyMaterials.addElement(KMaterial);		
	}
	
	private final void assignKeys(byte[][] keys, boolean isClient) {
		// The client writes with the client keys (even indices) and reads with the server keys
		// (odd indices); the server does the reverse, so both ends share the same key per
		// direction.
		if (isClient) {
			readMacSecret = keys[1];
			writeMacSecret = keys[0];
			readCipherSecret = keys[3];
			writeCipherSecret = keys[2];
			readIV = keys[5];
			writeIV = keys[4];
		}
		else {
			readMacSecret = keys[0];
			writeMacSecret = keys[1];
			readCipherSecret = keys[2];
			writeCipherSecret = keys[3];
			readIV = keys[4];
			writeIV = keys[5];
		}
	}

	public String toString() {
		return null;
	}	
}//end of the class
