package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageCertificateVerify;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Client authentication by a signature over the handshake hashes in CertificateVerify; the
 * subclasses check the signature for their key algorithm.
 */
public abstract class ExplicitSignAuth
    extends ClientAuthBase
{
    /**
     * The transcript hashes up to (not including) CertificateVerify, set before verifySignature.
     */
    protected MessageDigest md5;
    protected MessageDigest sha;

    protected ExplicitSignAuth(String name, String keyAlg, HandshakeHandler hshkHandler)
    {
        super(name, keyAlg, hshkHandler);
    }

    /**
     * @return true if the signature over the handshake hashes verifies with peerIdentity
     */
    public abstract boolean verifySignature(PublicKey peerIdentity, byte[] signature)
        throws KeException;

    /**
     * Anonymous (1, 9, 16) and PSK (17, 18, 19) key agreements take no client certificate; all
     * others may be signed for.
     */
    public boolean isKESuitable(int ke)
    {
        switch (ke)
        {
        case 1:
        case 9:
        case 16:
        case 17:
        case 18:
        case 19:
            return false;
        default:
            return true;
        }
    }

    /**
     * The certificate must hold a key of this mode's algorithm, allowed to sign (key usage bit 0,
     * digitalSignature, when the extension is present).
     */
    public boolean isCertSuitable(X509Certificate cert, ProtocolVersion version)
        throws KeException
    {
        String certAlg = cert.getPublicKey().getAlgorithm().toUpperCase();
        String myAlg = getPublicKeyAlgorithm().toUpperCase();
        boolean algOk = myAlg.startsWith("EC") ? certAlg.startsWith("EC") : certAlg.equals(myAlg);
        if (!algOk)
        {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        return (keyUsage == null) || keyUsage[0];
    }

    public boolean isExplicitVerifyRequired()
    {
        return true;
    }

    public void processCertificateVerify(MessageCertificateVerify msg,
                                         PublicKey peerIdentity,
                                         MessageDigest[] digests)
        throws KeException
    {
        md5 = digests[0];
        sha = digests[1];
        if (!verifySignature(peerIdentity, msg.getSignature()))
        {
            // Alert 51 is decrypt_error.
            throw new KeException("Could not verify " + getName()
                + " Certificate Verify signature", 51);
        }
    }

    public HandshakeMessage generateCertificateVerify()
        throws KeException
    {
        return new MessageCertificateVerify(hshkHandler);
    }
}
