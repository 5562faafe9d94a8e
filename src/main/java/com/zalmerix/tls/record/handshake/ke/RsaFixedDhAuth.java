package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

/**
 * Fixed DH client authentication with an RSA-signed DH certificate.
 */
public class RsaFixedDhAuth extends FixedKeyAuth {

	public RsaFixedDhAuth(HandshakeHandler hshkHandler) {
		super("RSA_FIXED_DH", "DH", hshkHandler);
	}

	/**
	 * Like DSS_FIXED_DH: no supported key exchange uses a fixed DH client key (all DH suites
	 * here are ephemeral or anonymous), so none is suitable.
	 */
	public boolean isKESuitable(int ke) {
		return false;
	}

	public boolean haveEnoughCrypto() {
		return CipherSuiteSupport.isCryptoAlgAvail("RSA");
	}
}
