/*
 * Builds the CertificateVerify handshake body by signing handshake hashes held by the
 * HandshakeContext with the private key that matches the first certificate of the context's peer
 * chain. build chooses a signing path from that certificate's public key algorithm: ECDSA over the
 * SHA hash, RSA over the MD5 and SHA hashes joined and padded by the context, or RawDSA over the
 * SHA hash. For version 3.1 the hashes are the context's cloned digests; for 3.0 the cloned MD5
 * and SHA states go through the context's finished computations. Each path wraps the signature in
 * a 16-bit length vector and writes it after the message header.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.TLSConfig;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.SignatureSpiBase;

import javax.crypto.Cipher;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

final class CertificateVerify extends HandshakeMessage implements AlgorithmConstants
{
	/**
	 * Only the parsing constructor sets this; the context-based constructor leaves it null, and
	 * build reads only context, so build needs an instance made with a context.
	 */
	private ByteArrayInputStream input;
	
	private HandshakeContext context;
	
	CertificateVerify(HandshakeContext context){
		this.context = context;
	}
	
	CertificateVerify(ByteArrayInputStream input)
	throws IOException{
		this.input = input;
	}
	
	ByteArrayInputStream getInput(){
		return input;
	}
	
	void build(){
		X509Certificate[] certChain = context.getPeerCertificates();
		// The first certificate alone decides both the algorithm and, through the KeyManager, the
		// private key; an empty chain fails here with an index error.
		String keyAlgorithm = certChain[0].getPublicKey().getAlgorithm();
		KeyManager keyStore = context.getPeerInfo();
		PrivateKey privateKey = keyStore.getPrivateKey(certChain[0]);

		ProtocolVersion version = context.getConnectionVersion();
		
		// Any algorithm name containing "EC" takes this path. A name that matches none of the
		// three branches leaves the buffer unwritten.
		if(keyAlgorithm.indexOf("EC") >= 0){
			try {
				SignatureSpiBase ecdsa = SignatureSpiBase.getInstance("ECDSA");
				ecdsa.initSign(privateKey, TLSConfig.getSecureRandom());

				// Versions 3.1 and 3.0 feed the same SHA data to the signer; any other version
				// feeds nothing before sign is called.
				if (version.getMajor() == 3 && version.getMinor() == 1) {
					ecdsa.update(context.cloneShaDigest());
				} else if (version.getMajor() == 3 && version.getMinor() == 0) {
					ecdsa.update(context.cloneShaDigest());
				}

				ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
				EncodingUtil.writeVector16(ecdsa.sign(), tempBuffer);
	
				byte[] signedHandshakes = tempBuffer.toByteArray();
	
				// The body size passed to the header is the vector size: the signature length plus
				// its two length bytes.
				initBufferWithHeader(signedHandshakes.length);
				buffer.write(signedHandshakes);
			} catch (NoSuchAlgorithmException nsae) {
				throw new IllegalStateException("CertificateVerify signing failed", nsae);
			} catch (InvalidKeyException ik) {
				throw new IllegalStateException("CertificateVerify signing failed", ik);
			} catch (SignatureException se) {
				throw new IllegalStateException("CertificateVerify signing failed", se);
			} catch (IOException ioe) {
				throw new IllegalStateException("CertificateVerify signing failed", ioe);
			}
		} else if (keyAlgorithm.equals("RSA")) {
			try {
				byte[] finished0 = null;
				byte[] finished1 = null;
				if (version.getMajor() == 3 && version.getMinor() == 1) {
					finished0 = context.cloneMd5Digest();
					finished1 = context.cloneShaDigest();
				} else if (version.getMajor() == 3 && version.getMinor() == 0) {
					// For 3.0 the cloned states go through the context's finished computations,
					// rather than being used as plain digests as in 3.1.
					finished0 = context.computeMd5Finished(context.cloneMd5State());
					finished1 = context.computeShaFinished(context.cloneShaState());
				}
				
				byte[] signedHandshakes = rsaSign(privateKey, finished0, finished1);
	
				ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();

				EncodingUtil.writeVector16(signedHandshakes, tempBuffer);
				signedHandshakes = tempBuffer.toByteArray();

				initBufferWithHeader(signedHandshakes.length);
				buffer.write(signedHandshakes);
			} catch (NoSuchAlgorithmException nsae) {
				throw new IllegalStateException("CertificateVerify signing failed", nsae);
			} catch (CloneNotSupportedException cns) {
				throw new IllegalStateException("CertificateVerify signing failed", cns);
			} catch (InvalidKeyException ik) {
				throw new IllegalStateException("CertificateVerify signing failed", ik);
			} catch (IOException ioe) {
				throw new IllegalStateException("CertificateVerify signing failed", ioe);
			}
		} else if (keyAlgorithm.equals("DSA")) {
			try {
				byte[] finished = null;
				
				if (version.getMajor() == 3 && version.getMinor() == 1) {
					finished = context.cloneShaDigest();
				} else if (version.getMajor() == 3 && version.getMinor() == 0) {
					finished = context.computeShaFinished(context.cloneShaState());
				}
				SignatureSpiBase dsa = SignatureSpiBase.getInstance("RawDSA");
				dsa.initSign(privateKey, TLSConfig.getSecureRandom());

				dsa.update(finished);

				ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();

				EncodingUtil.writeVector16(dsa.sign(), tempBuffer);

				byte[] signedHandshakes = tempBuffer.toByteArray();

				initBufferWithHeader(signedHandshakes.length);
				buffer.write(signedHandshakes);
			} catch (NoSuchAlgorithmException nsae) {
				throw new IllegalStateException("CertificateVerify signing failed", nsae);
			} catch (InvalidKeyException ik) {
				throw new IllegalStateException("CertificateVerify signing failed", ik);
			} catch (CloneNotSupportedException cns) {
				throw new IllegalStateException("CertificateVerify signing failed", cns);
			} catch (SignatureException se) {
				throw new IllegalStateException("CertificateVerify signing failed", se);
			} catch (IOException ioe) {
				throw new IllegalStateException("CertificateVerify signing failed", ioe);
			}
		}
	}
	
	/**
	 * Joins the two hashes with MD5 first, pads the result to the modulus length with the
	 * context's block type 1 padding, and encrypts it with the private key under RSA with no
	 * further padding. The ciphertext is the signature that build wraps in a length vector.
	 */
	private byte[] rsaSign(PrivateKey privateKey, byte[] hashMd5, byte[] hashSha) throws NoSuchAlgorithmException, InvalidKeyException {
		byte[] finished = new byte[hashMd5.length + hashSha.length];
		System.arraycopy(hashMd5, 0, finished, 0, hashMd5.length);
		System.arraycopy(hashSha, 0, finished, hashMd5.length, hashSha.length);
		
		// Modulus size in bytes, rounded up: a 2047-bit modulus gives (2047 + 7) / 8 = 256, the
		// length the padded block must have.
		int modulus = (((RSAPrivateKey)privateKey).getModulus().bitLength() + 7) / 8;
		byte[] padedFinished = context.padBlockType1(modulus, finished);
		CipherBase rsaCipher = CipherBase.getInstance("RSA/ECB/NoPadding");

		rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey, TLSConfig.getSecureRandom());

		return rsaCipher.doFinal(padedFinished, 0, padedFinished.length);
	}

	int getType(){
		// CertificateVerify
		return 15;
	}
}
