/*
 * Runs the ECDH key exchange over the shared state inherited from KeHandlerBase, such as myPublic,
 * peerChain, clientAuth and preferCompressed. On the server, processClientKeyExchange takes the
 * client's public key or, for an empty message, checks that the client certificate's key can serve
 * directly. On the client, generateClientKeyExchange either sends an empty message, leaving the
 * certificate key in use, or creates an ephemeral pair and sends its public half.
 * generatePreMasterSecret creates the local pair if needed and then agrees it with the peer's
 * public key.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeECDH;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class EcdhKe extends KeHandlerBase {

	public EcdhKe(HandshakeHandler hshkHandler) {
		super(hshkHandler);
	}

	public void processClientKeyExchange(HandshakeMessage msg)
			throws KeException, IOException, HandshakeWouldBlockException {
		super.processClientKeyExchange(msg);
		MessageClientKeyExchangeECDH clientECDH = (MessageClientKeyExchangeECDH) msg;
		PublicKey peerPublic = clientECDH.getY();
		// Cross-checks happen only when the client sent a non-empty chain and client auth is
		// required. An empty message needs a fixed mode and a non-empty one needs a signing mode;
		// for example, modes holding only RSA_SIGN with an empty message throw.
		if (hshkHandler.getClientCertChain() != null
				&& hshkHandler.getClientCertChain().length != 0
				&& hshkHandler.getNeedClientAuth()) {
			int[] clientModes = hshkHandler.getSupportedClientAuthModes();
			if (clientModes != null) {
				// Mode codes come from the protocol number table by name on each call, so that
				// table alone defines which integers match.
				int ecdh_fixed = (int) hshkHandler.getProtocolNumbers()
						.getProtocolNumber("*", "ClientAuth",
								"ECDSA_FIXED_ECDH");
				int ecdh_sign = (int) hshkHandler.getProtocolNumbers()
						.getProtocolNumber("*", "ClientAuth",
								"ECDSA_SIGN");
				int rsa_sign = (int) hshkHandler.getProtocolNumbers()
						.getProtocolNumber("*", "ClientAuth",
								"RSA_SIGN");
				int rsa_fixed = (int) hshkHandler.getProtocolNumbers()
						.getProtocolNumber("*", "ClientAuth",
								"RSA_FIXED_ECDH");
				int dss_sign = (int) hshkHandler.getProtocolNumbers()
						.getProtocolNumber("*", "ClientAuth",
								"DSS_SIGN");
				boolean has_FIXED_ECDH = false;
				boolean has_SIGN = false;
				// One mode can set only one flag, but a list can set both, and duplicate entries
				// change nothing.
				for (int ii = 0; ii < clientModes.length; ii++) {
					if (clientModes[ii] == ecdh_fixed
							|| clientModes[ii] == rsa_fixed)
						has_FIXED_ECDH = true;
					if (clientModes[ii] == rsa_sign
							|| clientModes[ii] == ecdh_sign
							|| clientModes[ii] == dss_sign)
						has_SIGN = true;
				}
				if (peerPublic == null && !has_FIXED_ECDH)
					throw new KeException(
							"Empty client key exchange received,"
									+ " but require an ephemeral public key");
				if (peerPublic != null && !has_SIGN)
					throw new KeException(
							"Nonempty client key exchange received, "
									+ "but no client authentication suitable");
			}
		}
		// A key in the message overrides any peer key taken earlier. Without one, the client
		// relies on its certificate key, so the first certificate must pass isCertSuitable.
		if (peerPublic != null) {
			// The client has sent the public key so replace what
			// we have already received (if anything)
			replacePeerPublic(peerPublic);
		} else {
			if (peerChain == null || peerChain.length == 0)
				throw new KeException(
						"Empty client key exchange received, but no certificate available");
			if (!isCertSuitable(peerChain[0]))
				throw new KeException(
						"Empty client key exchange received, but "
								+ "client certificate is not directly usable "
								+ "for the key exchange");
		}
	}

	/**
	 * The empty message is chosen exactly when isKeFixed would be true for a client with
	 * clientAuth set, so the certificate key stands in for an ephemeral one.
	 */
	public HandshakeMessage generateClientKeyExchange() throws KeException {
		if (clientAuth != null && !clientAuth.isExplicitVerifyRequired()) {
			return new MessageClientKeyExchangeECDH(hshkHandler);
		} else {
			setMyKeyPair();
			return new MessageClientKeyExchangeECDH(hshkHandler, getMyPublic(),
					preferCompressed);
		}
	}

	/**
	 * Repeated calls do nothing once myPublic is set. When isKeFixed is true no pair is generated
	 * here, and the key fields are left as they are.
	 */
	protected void setMyKeyPair() throws KeException {
		if (myPublic != null) {
			return;
		}
		try {
			if (!isKeFixed()) {
				KeyPairGenerator ecKPG = (KeyPairGenerator) TLSSystem
						.getProviderManager().createObject("TLS",
								"KPG", "ECDH", 0);
				// The curve is the server certificate's curve when there is a certificate and its
				// curve is non-null. That curve is also stored as the handshake's ECDH curve and
				// drives preferCompressed; otherwise the handshake's stored curve is used.
				String curve = "";
				if (hshkHandler.getServerCertificate() != null) {
					curve = hshkHandler.getServerCertificateCurve();
					if (curve != null) {
						hshkHandler.setECDHcurve(curve);
						int[] curveInt = { (int) hshkHandler
								.getProtocolNumbers().getProtocolNumber("*",
										"Curve", curve) };
						preferCompressed = hshkHandler
								.getPreferCompressed(curveInt);
					} else
						curve = hshkHandler.getECDHcurve();
				} else
					curve = hshkHandler.getECDHcurve();

				ecKPG.initialize(new ECCParameters(curve), TLSSystem
						.getRandomNumberGenerator());
				KeyPair kp = ecKPG.genKeyPair();
				setMyKeyPair(kp);
			}
		} catch (NoSuchAlgorithmException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		}
	}

	/**
	 * The private key is created lazily, so calling this before generateClientKeyExchange still
	 * yields a key pair unless the exchange is fixed.
	 */
	public byte[] generatePreMasterSecret() throws KeException {
		try {
			if (getMyPrivate() == null) {
				setMyKeyPair();
			}
			KeyAgreement ecKA = null;
			// Raw mode takes the "RawECDH" agreement (the shared x-coordinate); otherwise "ECDH" hashes it with SHA-1.
			if (!hshkHandler.isECDHinRawMode())
				ecKA = (KeyAgreement) TLSSystem
						.getProviderManager().createObject("TLS",
								"KA", "ECDH", 0);
			else
				ecKA = (KeyAgreement) TLSSystem
						.getProviderManager().createObject(
								"TLS",
								"KA",
								"RawECDH", 0);
			ecKA.init(getMyPrivate(), null);
			// Passing true marks the single and final agreement phase, after which generateSecret
			// returns the pre-master secret.
			ecKA.doPhase(getPeerPublic(), true);
			byte[] secret = ecKA.generateSecret();
			return secret;
		} catch (Throwable e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		}
	}

	/**
	 * The key algorithm must be named "ECC" or "EC". In getKeyUsage, index 4 is keyAgreement, and
	 * a null array (no extension) is accepted; an EC key whose usage has only digitalSignature set
	 * returns false.
	 */
	public boolean isCertSuitable(X509Certificate cert) throws KeException {
		PublicKey pubKey = cert.getPublicKey();
		if (!pubKey.getAlgorithm().equals("ECC")
				&& !pubKey.getAlgorithm().equals("EC"))
			return false;
		boolean[] keyUsage = cert.getKeyUsage();
		if (keyUsage != null) {
			if (!keyUsage[4])
				return false;
		}
		return true;
	}

	/**
	 * Servers are always fixed. A client without clientAuth is anonymous and ephemeral; otherwise
	 * it is fixed unless explicit verification is required.
	 */
	public boolean isKeFixed() {
		if (!hshkHandler.isClient())
			return true;
		if (clientAuth == null)
			return false; // anonymous client
		return !clientAuth.isExplicitVerifyRequired();
	}

}
