/*
 * Fixed-key client authentication over ECDH keys, suitable only for key exchange value 13, with
 * its crypto always counted as available.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.record.handshake.HandshakeHandler;

public class EcdsaEcmqvAuth extends FixedKeyAuth {

	public EcdsaEcmqvAuth(HandshakeHandler hshkHandler) {
		super("ECDSA_ECMQV", "ECDH", hshkHandler);
	}

	public boolean isKESuitable(int ke) {
		switch (ke) {
		case 13:
			return true;
		default:
			return false;
		}
	}

	public boolean haveEnoughCrypto() {
		return true;
	}
}
