/*
 * Fixed-ECDH client authentication backed by ECDSA, suitable for key exchange values 5 and 12.
 */
package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.handshake.HandshakeHandler;

public class EcdsaFixedEcdhAuth extends FixedKeyAuth {

	public EcdsaFixedEcdhAuth(HandshakeHandler hshkHandler) {
		super("ECDSA_FIXED_ECDH", "ECDH", hshkHandler);
	}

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
	 * Requires ECDSA support. Under TLS 1.2 a null list places no restriction; otherwise one entry
	 * must contain "withECDSA", so "SHA256withECDSA" passes while only "SHA256withRSA" fails.
	 */
	public boolean haveEnoughCrypto() {
		if (!CipherSuiteSupport.isCryptoAlgAvail("ECDSA"))
			return false;
		ProtocolVersion protocolVersion = hshkHandler.getProtocolVersion();
		if (protocolVersion.isTLS12()) {
			String[] saha = hshkHandler.getSignatureHashAlgorithms();
			if(saha==null)
				return true;
			for(int i=0; i<saha.length; i++)
				if(saha[i].indexOf("withECDSA")!=-1)
					return true;
			return false;
		} else {
			return true;
		}
	}
}
