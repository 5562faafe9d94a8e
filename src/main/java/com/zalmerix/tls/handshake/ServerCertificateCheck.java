/*
 * Builds and checks an SSLv2 CLIENT-CERTIFICATE message that proves ownership of a certificate
 * with an RSA signature. Both sides compute the same value: an MD5 over the context's key blocks,
 * the session salt and a second certificate's encoding, preceded by a fixed byte prefix. build
 * signs that value with the private key of the held certificate. The parsing constructor reads the
 * type, certificate and encrypted secret; verify decrypts the secret with the certificate's public
 * key, compares it with its own value and then checks the certificate chain.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;

import javax.crypto.Cipher;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

final class ServerCertificateCheck extends HandshakeMessage {
	private int certificateType;

	private byte[] encryptedSecret;
	private byte[] sessionSalt;
	private byte[][] handshakeMessages;
	private X509Certificate certificate;
	private X509Certificate signingCertificate;
	private HandshakeContext context;
	private final byte[] digestInfoPrefix = {
		0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 
		0x02, 0x05, 0x05, 0x00, 0x04, 0x10
	};

	ServerCertificateCheck(int certificateType, byte[] sessionSalt, HandshakeContext context, X509Certificate certificate) {
		this.certificateType 	= certificateType;
		this.sessionSalt 		= sessionSalt;
		this.certificate 		= certificate;
		this.context			= context;
		this.handshakeMessages 	= getHandshakeMessages(context);
		this.signingCertificate = context.getLocalCertificate();
	}
	
	ServerCertificateCheck(InputStream input) throws IOException{
		// Wire layout: a one-byte certificate type, a two-byte certificate length and a two-byte
		// secret length, then the certificate bytes followed by the secret bytes; build writes the
		// same layout.
		certificateType = EncodingUtil.readUint8(input);
		int certificateLength = EncodingUtil.readUint16(input);
		int secretLength = EncodingUtil.readUint16(input);
		byte[] certBuffer = null;
		try{
			certBuffer = new byte[certificateLength];
			EncodingUtil.readFully(certBuffer, input);
			encryptedSecret = new byte[secretLength];
			EncodingUtil.readFully(encryptedSecret, input);
			certificate = new X509V3CertImpl(certBuffer);
		}catch(Exception e){
			throw new IOException(Resources.getMessage("267"));
		}
	}
	
	public int getType(){
		// SSLv2 CLIENT-CERTIFICATE
		return 8;
	}

	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	/**
	 * Returns 0 on success. It returns 264 when the decrypted secret differs from the local value
	 * or any step throws, 265 when the chain check fails, and 266 for any certificate type other
	 * than 1. The salt, key blocks and signing certificate are replaced from the arguments and
	 * KeyManager before hashing.
	 */
	public int verify(byte[] sessionSalt, HandshakeContext context) {
		int returnValue = 0;
		// only certificate type 1 is supported
		if (certificateType == 1) {
			CipherBase cipher;
			try{
				handshakeMessages = getHandshakeMessages(context);
				this.sessionSalt = sessionSalt;
				KeyManager keyStore = context.getPeerInfo();
				X509Certificate[] localCerts = keyStore.getCertificates("RSA",0);
				signingCertificate = localCerts[0];
				cipher = CipherBase.getInstance("RSA/ECB/NoPadding");
				// Decrypting with the public key recovers the padded block the signer encrypted
				// with its private key; unpadBlock then strips the padding.
				cipher.init(Cipher.DECRYPT_MODE, getPublicKey(), TLSConfig.getSecureRandom());
				byte[] secretDecrypt = cipher.doFinal(encryptedSecret, 0, encryptedSecret.length);
				byte[] decryptedSecret = context.unpadBlock(secretDecrypt);
				
				byte[] localSecret = computeVerifyHash();
				
				if (!context.regionsEqual(decryptedSecret, 0, decryptedSecret.length, localSecret, 0, localSecret.length)) {
					return 264;
				}
				
				X509Certificate[] chain = {certificate};
				String usedSuiteName = context.getCipherSuite().getName();
				ProtocolVersion protocolVersion = context.getConnectionVersion();

				if (!keyStore.verifyChain(chain, usedSuiteName, protocolVersion, context.getConnection().getCertificateCallback())) {
					return 265;
				}
			}catch(Exception e){
				e.printStackTrace();
				returnValue = 264;
			}
		} else {
			returnValue = 266;
		}
		
		return returnValue;
	}
	
	// Prepends the MD5 DigestInfo prefix; the padding is applied afterwards.
	private byte[] prependDigestInfo(byte[] md5Hash) {
		byte[] encoding = new byte[md5Hash.length + digestInfoPrefix.length];

		System.arraycopy(digestInfoPrefix, 0, encoding, 0, digestInfoPrefix.length);
		System.arraycopy(md5Hash, 0, encoding, digestInfoPrefix.length, md5Hash.length);

		return encoding;
	}

	public int getContentType() {
		return 0;
	}
	
	private byte[][] getHandshakeMessages(HandshakeContext context) {
		return context.getKeyMaterial().getKeyBlocks();
	}
	
	/**
	 * Input order is fixed: each key block in array order, then the salt, then the signing
	 * certificate's encoding. Both sides must use this order for verify to match. Any failure
	 * returns null.
	 */
	private byte[] computeVerifyHash() {
		try {
			HashEngine md5Digest = HashEngine.getInstance("MD5");
			for (int i = 0; i < handshakeMessages.length; i++) {
				md5Digest.update(handshakeMessages[i]);
			}
			md5Digest.update(sessionSalt);
			md5Digest.update(signingCertificate.getEncoded());
			return prependDigestInfo(md5Digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	void build() {

		try {
			byte[] certificateEncoded = certificate.getEncoded();
			int certificateLength = certificateEncoded.length;
			KeyManager keyStore = context.getPeerInfo();
			PrivateKey privateKey = keyStore.getPrivateKey(certificate);

			// Key size in bytes, rounded up, so the padded block fills the modulus: a 1024-bit
			// modulus gives 128.
			int modulus = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;

			byte[] localSecret = computeVerifyHash();
			
			byte[] secretSend = context.padBlockType1(modulus, localSecret);
			encryptedSecret = secretSend;
			CipherBase cipher = CipherBase.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, privateKey, TLSConfig.getSecureRandom());
			byte[] finalSecret = cipher.doFinal(secretSend, 0, secretSend.length);
			
			// Five bytes of fixed fields precede the two bodies: one for the type and two for each
			// length.
			initBuffer(finalSecret.length + certificateLength + 5);
			EncodingUtil.writeUint8(certificateType, buffer);
			EncodingUtil.writeUint16(certificateLength, buffer);
			EncodingUtil.writeUint16(finalSecret.length, buffer);
			
			buffer.write(certificateEncoded);
			buffer.write(finalSecret);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
