/*
 * Extends ECDH with a fresh server key pair for each handshake. generateServerKeyExchange builds
 * the curve parameters and the encoded ephemeral public key, signs them with the identity key and
 * hands them to MessageServerKeyExchangeECDHE. processServerKeyExchange on the client checks that
 * signature, in the same byte order, before adopting the server's ephemeral key. The client key
 * exchange must always carry a public key. Key agreement value 16, treated as anonymous, allows no
 * certificate request.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeECDH;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangeECDHE;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

public class EcdheKe extends EcdhKe {

	/**
	 * Takes the identity private key when generateServerKeyExchange runs, and is used only for
	 * signing the parameters.
	 */
	PrivateKey signingKey;
	DHParameters dhParams;

	public EcdheKe(HandshakeHandler hshkHandler) {
		super(hshkHandler);
	}

	public void processClientKeyExchange(HandshakeMessage msg)
			throws KeException, IOException, HandshakeWouldBlockException {
		// For an empty message the parent's certificate checks run first and may throw their own
		// KeException before the ephemeral-key check below.
		super.processClientKeyExchange(msg);
		MessageClientKeyExchangeECDH clientECDH = (MessageClientKeyExchangeECDH) msg;
		PublicKey peerPublic = clientECDH.getY();
		if (peerPublic != null)
			// The client has sent the public key so replace what
			// we have already received (if anything)
			replacePeerPublic(peerPublic);
		else
			throw new KeException(
					"Empty client key exchange received, but require an ephemeral public key");
	}

	public HandshakeMessage generateServerKeyExchange() throws KeException {
		try {
			signingKey = myIdentityPrivate;
			int ka = hshkHandler.getPendingCipherSuite()
					.getKeyAgreementAlgorithm();

			// The curve name must exist in the protocol number table, because the same name is
			// looked up again for the encoded curve id.
			String curve = hshkHandler.getECDHcurve();

			KeyPairGenerator ecKPG = (KeyPairGenerator) TLSSystem
					.getProviderManager().createObject("TLS",
							"KPG", "ECDH", 0);
			ecKPG.initialize(new ECCParameters(curve), TLSSystem
					.getRandomNumberGenerator());
			KeyPair kp = ecKPG.genKeyPair();
			setMyKeyPair(kp);

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// curve type (named curve) followed by the two-byte curve id
			int icurve = (int) hshkHandler.getProtocolNumbers()
					.getProtocolNumber("*", "Curve", curve);
			out.write(3);
			out.write(0);
			// ByteArrayOutputStream.write keeps only the low eight bits, so the id is written as
			// the zero byte above followed by the low byte of icurve.
			out.write(icurve);

			KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager()
					.createObject("TLS", "KF", "ECDH", 0);
			// The codec is chosen by "EC;" plus the curve name, and preferCompressed picks the
			// point encoding of the public key written after the curve id.
			KeyCodec keyCodec = KeyCodecManager.getCodec(null, true, "EC;"
					+ curve, 0, "SSL", preferCompressed);
			out.write(keyCodec.encode(kf.getKeySpec(kp
					.getPublic())));

			byte[] message = out.toByteArray();

			// Key agreement values other than 14 and 15 leave this empty, so the parameters go out
			// unsigned.
			byte[] signature = new byte[0];

			// Value 15 uses the inherited signKeyExchangeData helpers. Value 14 before TLS 1.2
			// signs client random, server random and then the parameters, which is the order
			// processServerKeyExchange verifies.
			if (ka == 15) {
				if (hshkHandler.getProtocolVersion().isTLS12()) {
					signature = signKeyExchangeDataTLS12(signingKey, message);
				} else
					signature = signKeyExchangeData(signingKey, message);
			} else if (ka == 14) {
				if (hshkHandler.getProtocolVersion().isTLS12()) {
					signature = signECDSAKeyExchangeDataTLS12(signingKey,
							message);
				} else {
					Signature ecdsa = (Signature) TLSSystem
							.getProviderManager().createObject("TLS",
									"SIG", "ECDSA", 0);
					ecdsa.initSign(signingKey, TLSSystem
							.getRandomNumberGenerator());
					ecdsa.update(hshkHandler.getClientRandom());
					ecdsa.update(hshkHandler.getServerRandom());
					ecdsa.update(message);
					signature = ecdsa.sign();
				}
			}

			return new MessageServerKeyExchangeECDHE(hshkHandler, message,
					signature, curve, preferCompressed);

		} catch (SignatureException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (IOException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (NoSuchAlgorithmException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (InvalidKeyException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		}
	}

	/**
	 * Verification mirrors the generation branches, and a failed check throws KeException with
	 * code 51. Other key agreement values skip verification and take the key as sent.
	 */
	public void processServerKeyExchange(HandshakeMessage msg)
			throws KeException {
		try {
			MessageServerKeyExchangeECDHE ecdhe = (MessageServerKeyExchangeECDHE) msg;
			int kaAlgorithm = hshkHandler.getPendingCipherSuite()
					.getKeyAgreementAlgorithm();
			if (kaAlgorithm == 15) {
				boolean verify;
				if (hshkHandler.getProtocolVersion().isTLS12()) {
					verify = verifyMessageSignatureTLS12(
							ecdhe.getECDHEMessage(), ecdhe.getSignature());

				} else
					verify = verifyMessageRSASignature(
							ecdhe.getECDHEMessage(), ecdhe.getSignature());

				if (!verify)
					throw new KeException(
							"Could not verify RSA message signature",
							51);
			} else if (kaAlgorithm == 14) {
				boolean verify;
				if (hshkHandler.getProtocolVersion().isTLS12()) {
					verify = verifyMessageSignatureTLS12(
							ecdhe.getECDHEMessage(), ecdhe.getSignature());
				} else {
					Signature ecdsa = (Signature) TLSSystem
							.getProviderManager().createObject("TLS",
									"SIG", "ECDSA", 0);
					ecdsa.initVerify(peerIdentity);
					ecdsa.update(hshkHandler.getClientRandom());
					ecdsa.update(hshkHandler.getServerRandom());
					ecdsa.update(ecdhe.getECDHEMessage());
					verify = ecdsa.verify(ecdhe.getSignature());
				}
				if (!verify)
					throw new KeException(
							"Could not verify ECDSA message signature",
							51);
			}
			// The peer key is replaced only after any required signature check has passed.
			replacePeerPublic(ecdhe.getECDHEPublicKey());
		} catch (SignatureException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (NoSuchAlgorithmException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (InvalidKeyException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		}
	}

	/**
	 * Unlike the parent, index 0 (digitalSignature) is required, because the certificate key signs
	 * the ephemeral parameters instead of taking part in the agreement.
	 */
	public boolean isCertSuitable(X509Certificate cert) throws KeException {
		PublicKey pubKey = cert.getPublicKey();
		if (!pubKey.getAlgorithm().equals("ECC")
				&& !pubKey.getAlgorithm().equals("EC"))
			return false;
		boolean[] keyUsage = cert.getKeyUsage();
		if (keyUsage != null) {
			if (!keyUsage[0])
				return false;
		}
		return true;
	}

	/**
	 * Always false, so the inherited setMyKeyPair generates an ephemeral pair whenever myPublic is
	 * unset.
	 */
	public boolean isKeFixed() {
		return false;
	}

	public void processCertificateRequest(HandshakeMessage msg)
			throws KeException {
		int kaAlgorithm = hshkHandler.getPendingCipherSuite()
				.getKeyAgreementAlgorithm();
		// With value 16 a received request is rejected with code 10.
		if (kaAlgorithm == 16) {
			throw new KeException(
					"Certificate request not allowed with anonymous key exchanges",
					10);
		}
		super.processCertificateRequest(msg);
	}

	public HandshakeMessage generateCertificateRequest() throws KeException,
			IOException, HandshakeWouldBlockException {
		int ka = hshkHandler.getPendingCipherSuite()
				.getKeyAgreementAlgorithm();
		// With value 16 no request is sent, and null is returned.
		if (ka == 16)
			return null;
		return super.generateCertificateRequest();
	}

}
