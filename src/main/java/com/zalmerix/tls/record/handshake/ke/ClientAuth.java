package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageCertificateVerify;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * A client authentication mode (the certificate types of a CertificateRequest): either an
 * explicit signature in CertificateVerify, or a fixed key that takes part in the key exchange.
 */
public interface ClientAuth
{
    /**
     * @return the mode name, e.g. "RSA_SIGN" or "ECDSA_FIXED_ECDH"
     */
    public String getName();

    /**
     * @return the ClientCertificateType number of this mode in the current protocol numbers
     */
    public int getNumber();

    /**
     * @return the key algorithm the client certificate must hold
     */
    public String getPublicKeyAlgorithm();

    /**
     * @param ke a key agreement number of a cipher suite
     * @return true if this mode may be used with that key agreement
     */
    public boolean isKESuitable(int ke);

    /**
     * @return true if the algorithms this mode needs are available
     */
    public boolean haveEnoughCrypto();

    public boolean isCertSuitable(X509Certificate cert, ProtocolVersion version)
        throws KeException;

    /**
     * @return true if the client proves its key with a CertificateVerify message
     */
    public boolean isExplicitVerifyRequired();

    /**
     * Server side: checks the client's CertificateVerify.
     *
     * @param digests the MD5 and SHA-1 transcript hashes taken before CertificateVerify
     */
    public void processCertificateVerify(MessageCertificateVerify msg,
                                         PublicKey peerIdentity,
                                         MessageDigest[] digests)
        throws KeException;

    /**
     * Client side: makes the CertificateVerify message, or null if the mode sends none.
     */
    public HandshakeMessage generateCertificateVerify()
        throws KeException;
}
