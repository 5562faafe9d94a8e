/*
 * Builds and parses the SSLv2 CLIENT-MASTER-KEY handshake message, which carries an RSA-encrypted
 * session key. On the sending side, the (context, publicKey) constructor is followed by build(),
 * which draws a random key, stores it in the context and writes the message. On the receiving
 * side, the stream constructor fills prefixBytes, encryptedKey and suffixBytes, and
 * decryptPremasterSecret then checks them, decrypts and reassembles the key.
 * decryptPremasterSecret reads those three arrays, so it needs an instance made by the stream
 * constructor.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.handshake.MapCipher;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.CipherBase;

import javax.crypto.Cipher;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

final class RsaClientKeyExchange extends HandshakeMessage {

	/**
	 * Set only by decryptPremasterSecret; before that call getPremasterSecret returns null.
	 */
	private byte[] premasterSecret;
	private HandshakeContext context;
	private PublicKey publicKey;

	/**
	 * The key bytes sent in the clear, the RSA ciphertext and the trailing bytes, in wire order.
	 * Only the stream constructor assigns them.
	 */
	private byte[] prefixBytes = null;
	private byte[] encryptedKey = null;
	private byte[] suffixBytes = null;

	/**
	 * Holds the TLS-side suite id: the stream constructor maps the wire value through
	 * MapCipher.mapCipherToTLS, and build() stores cipherSuite.getId() before mapping back for the
	 * wire.
	 */
	private int cipherSuite;
	
	RsaClientKeyExchange(HandshakeContext context, PublicKey publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	void decryptPremasterSecret(HandshakeContext context, PrivateKey privateKey) 
	throws IOException, IllegalArgumentException, InvalidKeyException, TLSAlertException {
		this.context = context;
		byte[] decryptedKey = null;

		CipherSuite usedSuite = CipherSuites.NULL;
		try {
			 usedSuite = CipherSuiteRegistry.getSuiteById(cipherSuite);
		} catch (NoSuchAlgorithmException nsa) {
			failHandshake();
		}
		// The chosen suite must be one the connection offers; otherwise failHandshake sends the
		// SSLv2 alert and a fatal alert.
		Vector activeSuites = context.getConnection().getActiveSuites();
		boolean found = false;
		for (int i = 0; i < activeSuites.size(); i++) {
			found = activeSuites.contains(usedSuite);
			if (found) {
				break;
			}
		}

		if (!found) {
			failHandshake();
		}

		// For the export suite the clear prefix must be exactly key length minus MAC length, e.g.
		// 16 - 5 = 11 bytes; RSA_RC4_128_MD5 must send no clear bytes at all.
		int expectedPadLength = usedSuite.getKeyLength() - usedSuite.getMacLength();
		if (((usedSuite.equals(CipherSuites.RSA_RC4_128_MD5)) && 
			(prefixBytes.length != 0)) ||
			((usedSuite.equals(CipherSuites.RSA_EXPORT_RC4_40_MD5)) &&
			(prefixBytes.length != expectedPadLength))) {
			context.throwProtocolError(Resources.getMessage("244")+Resources.getMessage("247"));
		}
		
		// Modulus size in whole bytes, rounded up: 1024 bits gives (1024+7)/8 = 128 and 1025 bits
		// gives 129. The ciphertext must be exactly this long.
		int modulus = ((((RSAPrivateKey)privateKey).getModulus().bitLength() + 7) / 8);
		if (encryptedKey.length != modulus) {
			context.throwProtocolError(Resources.getMessage("244")+Resources.getMessage("248"));
		}
		
		if (suffixBytes.length != 0) {
			context.throwProtocolError(Resources.getMessage("244")+Resources.getMessage("249"));
		}

		try{
			CipherBase cipher = CipherBase.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey,TLSConfig.getSecureRandom());
			decryptedKey = cipher.doFinal(encryptedKey, 0, encryptedKey.length);
		}catch(NoSuchAlgorithmException e){
			// A runtime failure during decryption becomes an empty array instead of an exception,
			// so it reaches the length check below like any other wrong-sized key.
			decryptedKey = null;
		}catch(RuntimeException e){
			decryptedKey = new byte[0];
		}
		
		ProtocolVersion clientVersion = context.getConnectionVersion();
		
		byte[] unPadedDecryptedKey = context.unpadBlock(decryptedKey);
		
		// The clear prefix plus the decrypted part must add up to the suite's key length, e.g. 11
		// + 5 = 16. If they don't, random bytes of the missing length take the place of the
		// decrypted part, and no error is raised here.
		if (prefixBytes.length + unPadedDecryptedKey.length != usedSuite.getKeyLength()) {
			unPadedDecryptedKey = new byte[usedSuite.getKeyLength() - prefixBytes.length];
			TLSConfig.getSecureRandom().nextBytes(unPadedDecryptedKey);
		}
		
		// Reassembles prefix, decrypted part and suffix in the same order build() split them.
		byte[] preMasterSecret = new byte[prefixBytes.length + unPadedDecryptedKey.length + suffixBytes.length];
		System.arraycopy(prefixBytes, 0, preMasterSecret, 0, prefixBytes.length);
		System.arraycopy(unPadedDecryptedKey, 0, preMasterSecret, prefixBytes.length, unPadedDecryptedKey.length);
		System.arraycopy(suffixBytes, 0, preMasterSecret, prefixBytes.length + unPadedDecryptedKey.length, suffixBytes.length);
		
		premasterSecret = preMasterSecret;		
		context.setPreMasterSecret(preMasterSecret);
		// On this side the master secret is set to the reassembled key itself, whereas build()
		// calls computeMasterSecret.
		context.setMasterSecret(preMasterSecret);
	}
	
	private void failHandshake() throws IOException, TLSAlertException {
		// SSLv2 NO-CIPHER-ERROR
		AlertMessage am = new AlertMessage(1);
		context.sendMessage(am);
		context.flushOutput();
		context.sendFatalAlert(2, 1);				
	}
	
	RsaClientKeyExchange(ByteArrayInputStream input) throws IOException, IllegalArgumentException, TLSAlertException {
		cipherSuite = MapCipher.mapCipherToTLS(EncodingUtil.readUint24(input));
		CipherSuite usedSuite = CipherSuites.NULL;
		try {
			usedSuite = CipherSuiteRegistry.getSuiteById(cipherSuite);
		} catch (NoSuchAlgorithmException nsa) {
			// no context to alert through yet: the parser refuses the message
			throw new IllegalArgumentException();
		}
		
		// Three 16-bit lengths follow the 24-bit cipher id; the three fields themselves follow in
		// that order.
		int prefixLength 		= EncodingUtil.readUint16(input);
		int encryptedKeyLength 	= EncodingUtil.readUint16(input);
		int suffixLength 		= EncodingUtil.readUint16(input);
		
		//verifying lengths here.
		if ((prefixLength > 16) || 
			(encryptedKeyLength > HandshakeMessage.maxBufferSize) ||
			(suffixLength > 8)) {
			// The lengths are bounded before any array is allocated from them.
			throw new IOException(Resources.getMessage("279"));
		}
		
		prefixBytes = new byte[prefixLength];
		EncodingUtil.readFully(prefixBytes, input);
		
		encryptedKey = new byte[encryptedKeyLength];
		EncodingUtil.readFully(encryptedKey, input);
		
		suffixBytes = new byte[suffixLength];
		EncodingUtil.readFully(suffixBytes, input);
	}

	void build() {
		try{
			CipherSuite cipherSuite = context.getCipherSuite();
			ProtocolVersion protocolVersion = context.getConnectionVersion();
	
			this.cipherSuite = cipherSuite.getId();
			int cipherSuiteId = MapCipher.mapCipherToSSL2(this.cipherSuite);
			
			// Suffix length is fixed at 0, so the random key is exactly the suite key length, and
			// the prefix is key length minus MAC length.
			int cipherSuiteKeyLength = cipherSuite.getKeyLength();
			int suffixLength = 0;
			int cipherSuiteMacLength = cipherSuite.getMacLength();
			int prefixLength = cipherSuiteKeyLength - cipherSuiteMacLength;
			
			int rsaModulus = ((((RSAPublicKey)publicKey).getModulus().bitLength() + 7) / 8);
			
			byte[] randomBytes = new byte[cipherSuiteKeyLength + suffixLength];
	
			TLSConfig.getSecureRandom().nextBytes(randomBytes);
	
			context.setPreMasterSecret(randomBytes);
			context.computeMasterSecret();
			
			// the first part of the key is sent in the clear, the rest is encrypted
			byte[] prefixKey = new byte[prefixLength];
			System.arraycopy(randomBytes, 0, prefixKey, 0, prefixLength);
			
			byte[] unEncryptedKey = new byte[cipherSuiteMacLength];
			System.arraycopy(randomBytes, prefixLength, unEncryptedKey, 0, cipherSuiteMacLength);
	
			// 9 header bytes (3 for the cipher id and 2 each for three lengths), then the prefix,
			// one modulus-sized ciphertext and the suffix.
			initBuffer(9 + prefixLength + rsaModulus + suffixLength);
			EncodingUtil.writeUint24(cipherSuiteId,this.buffer);
			EncodingUtil.writeUint16(prefixLength,this.buffer);
			EncodingUtil.writeUint16(rsaModulus, this.buffer);
			EncodingUtil.writeUint16(suffixLength,this.buffer);
			
			buffer.write(prefixKey);
			
			byte[] encryptedKey = null;
			CipherBase cipher;
			//encrypted key different for ssl2.
			if (context.getProtocolVersion().equals(ProtocolVersions.SSL2)) {
				byte[] blockToEncrypt = unEncryptedKey;
				cipher = CipherBase.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey, TLSConfig.getSecureRandom());
				encryptedKey = cipher.doFinal(blockToEncrypt, 0, blockToEncrypt.length);
			} else {
				byte[] blockToEncrypt = context.padBlockType2(rsaModulus, unEncryptedKey);
				cipher = CipherBase.getInstance("RSA/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey, TLSConfig.getSecureRandom());		
				encryptedKey = cipher.doFinal(blockToEncrypt, 0, blockToEncrypt.length);
			}
			buffer.write(encryptedKey);
			
			byte[] suffixKey = new byte[suffixLength];
			System.arraycopy(randomBytes, cipherSuiteKeyLength, suffixKey, 0, suffixLength);

			buffer.write(suffixKey);
		}catch(IOException e){
			// Every checked failure while building surfaces as IllegalStateException with the
			// cause attached.
			throw new IllegalStateException("client master key not built", e);
		}catch(NoSuchAlgorithmException e){
			throw new IllegalStateException("client master key not built", e);
		}catch(InvalidKeyException e){	
			throw new IllegalStateException("client master key not built", e);
		}catch(TLSAlertException e){	
			throw new IllegalStateException("client master key not built", e);
		}
	}
	
	byte[] getPremasterSecret() {
		return premasterSecret;
	}

	int getCipherSuite() {
		return cipherSuite;
	}
	
	int getType() {
		// SSLv2 CLIENT-MASTER-KEY
		return 2;
	}
	
	public int getContentType() {
		// Returns 0 for the record content type, unlike TLS messages that travel in handshake
		// records.
		return 0;
	}
}
