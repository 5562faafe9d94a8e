package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

/**
 * Fixed ECDH client authentication with an RSA-signed EC certificate.
 */
public class RsaFixedEcdhAuth extends FixedKeyAuth {

	public RsaFixedEcdhAuth(HandshakeHandler hshkHandler) {
		super("RSA_FIXED_ECDH", "ECDH", hshkHandler);
	}

	/**
	 * Accepts the static ECDH key exchanges 5 (ECDH_ECDSA) and 12 (ECDH_RSA).
	 */
	public boolean isKESuitable(int ke) {
		switch (ke) {
		case 5:
		case 12:
			return true;
		default:
			return false;
		}
	}

	/**
	 * RSA must be available and, under TLS 1.2, some configured signature/hash pair must use RSA
	 * (a null list means no restriction).
	 */
	public boolean haveEnoughCrypto() {
		if (!CipherSuiteSupport.isCryptoAlgAvail("RSA"))
			return false;
		if (hshkHandler.getProtocolVersion().isTLS12()) {
			String[] saha = hshkHandler.getSignatureHashAlgorithms();
			if (saha == null)
				return true;
			for (int i = 0; i < saha.length; i++)
				if (saha[i].indexOf("withRSA") != -1)
					return true;
			return false;
		}
		return true;
	}
}
