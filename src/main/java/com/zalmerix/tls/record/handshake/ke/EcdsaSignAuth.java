/*
 * Explicit ECDSA signature authentication. verifySignature checks a peer's signature over the
 * handshake: under TLS 1.2 with an algorithm named in the signature's prefix, and in earlier
 * versions with RawECDSA over the inherited sha digest. haveEnoughCrypto reports whether ECDSA can
 * be negotiated at all.
 */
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

public class EcdsaSignAuth extends ExplicitSignAuth {

	public EcdsaSignAuth(HandshakeHandler hshkHandler) {
		super("ECDSA_SIGN", "ECDSA", hshkHandler);
	}

	public boolean verifySignature(PublicKey peerIdentity, byte[] signature)
			throws KeException {
		try {
			ProtocolVersion protocolVersion = hshkHandler.getProtocolVersion();
			// The digest is finished before the version branch, so it is taken in both cases but
			// used only before TLS 1.2.
			byte[] shaDig = sha.digest();
			if (protocolVersion.isTLS12()) {
				// The array must hold at least the two prefix bytes. They are sign-extended, so
				// codes above 127 arrive negative.
				int hashAlg = signature[0];
				int sigAlg = signature[1];
				String hashMethod = hshkHandler.getHashTypesStr(hashAlg);
				String sigAlgStr = hshkHandler.getSigAlgStr(sigAlg);
				byte[] sign = new byte[signature.length - 2];
				System.arraycopy(signature, 2, sign, 0, signature.length - 2);
				signature = sign;
				// The algorithm name joins the mapped names, for example a hash "SHA256" and
				// signature "ECDSA" give "SHA256withECDSA", checked over all handshake messages.
				Signature ecdsa = (Signature) TLSSystem
						.getProviderManager().createObject("TLS",
								"SIG", hashMethod + "with" + sigAlgStr,
								0);
				ecdsa.initVerify(peerIdentity);
				ecdsa.update(hshkHandler.getHandshakeMessages());
				return ecdsa.verify(signature);
			} else {
				// Before TLS 1.2 the signature has no prefix and covers the precomputed digest
				// directly.
				Signature ecdsa = (Signature) TLSSystem
						.getProviderManager().createObject("TLS",
								"SIG", "RawECDSA",
								0);
				ecdsa.initVerify(peerIdentity);
				ecdsa.update(shaDig);
				return ecdsa.verify(signature);
			}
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
	 * The same rule as EcdsaFixedEcdhAuth: ECDSA must exist, and a TLS 1.2 list must be null or
	 * contain a "withECDSA" entry.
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
