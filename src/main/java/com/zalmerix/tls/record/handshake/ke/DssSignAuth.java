package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.util.SSLLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Client authentication by a DSA signature in CertificateVerify.
 */
public class DssSignAuth extends ExplicitSignAuth {

	public DssSignAuth(HandshakeHandler hshkHandler) {
		super("DSS_SIGN", "DSA", hshkHandler);
	}

	/**
	 * The client signs the SHA-1 transcript hash with raw DSA (SSL 3.0: the SSL 3.0 form of that
	 * hash). Under TLS 1.2 two bytes naming the hash and signature algorithm come first; a hash
	 * other than SHA-1 is checked over the handshake messages.
	 */
	public boolean verifySignature(PublicKey peerIdentity, byte[] signature)
			throws KeException {
		try {
			ProtocolVersion protocolVersion = hshkHandler.getProtocolVersion();
			if (protocolVersion.isTLS12()) {
				String hashMethod = hshkHandler.getHashTypesStr(signature[0]);
				if (!"DSA".equals(hshkHandler.getSigAlgStr(signature[1])) || hashMethod == null)
					return false;
				byte[] sign = new byte[signature.length - 2];
				System.arraycopy(signature, 2, sign, 0, sign.length);
				if (!hashMethod.equals("SHA1")) {
					Signature dsa = (Signature) TLSSystem.getProviderManager()
							.createObject("TLS", "SIG", hashMethod + "withDSA", 0);
					dsa.initVerify(peerIdentity);
					dsa.update(hshkHandler.getHandshakeMessages());
					return dsa.verify(sign);
				}
				signature = sign;
			}
			byte[] shaDig;
			if (protocolVersion.isSSL30())
				shaDig = hshkHandler.getV3CertificateVerifySHAHash(sha);
			else
				shaDig = sha.digest();
			Signature dsa = (Signature) TLSSystem.getProviderManager()
					.createObject("TLS", "SIG", "RawDSA", 0);
			dsa.initVerify(peerIdentity);
			dsa.update(shaDig);
			return dsa.verify(signature);
		} catch (NoSuchAlgorithmException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (InvalidKeyException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		} catch (SignatureException e) {
			SSLLog.log(3, this, e);
			throw new KeException(e.toString());
		}
	}

	/**
	 * DSA must be available and, under TLS 1.2, some configured signature/hash pair must use
	 * DSA (a null list means no restriction).
	 */
	public boolean haveEnoughCrypto() {
		if (!CipherSuiteSupport.isCryptoAlgAvail("DSA"))
			return false;
		if (hshkHandler.getProtocolVersion().isTLS12()) {
			String[] saha = hshkHandler.getSignatureHashAlgorithms();
			if (saha == null)
				return true;
			for (int i = 0; i < saha.length; i++)
				if (saha[i].indexOf("withDSA") != -1)
					return true;
			return false;
		}
		return true;
	}
}
