/*
 * Fixed-key DH client authentication mode that reports no key exchange as suitable, while its
 * crypto always counts as available.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.record.handshake.HandshakeHandler;

public class DssFixedDhAuth extends FixedKeyAuth {

	public DssFixedDhAuth(HandshakeHandler hshkHandler) {
		super("DSS_FIXED_DH", "DH", hshkHandler);
	}

	public boolean isKESuitable(int ke) {
		return false;
	}

	public boolean haveEnoughCrypto() {
		return true;
	}
}
