package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageCertificateVerify;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Client authentication by a DH or EC certificate key that itself takes part in the key
 * exchange, so no CertificateVerify is sent. The mode name starts with the algorithm the
 * certificate is signed with (RSA, DSS or ECDSA).
 */
public abstract class FixedKeyAuth
    extends ClientAuthBase
{
    protected FixedKeyAuth(String name, String keyAlg, HandshakeHandler hshkHandler)
    {
        super(name, keyAlg, hshkHandler);
    }

    /**
     * The certificate must hold a DH (for "DH") or EC (for "ECDH") key allowed for key agreement
     * (key usage bit 4, when the extension is present), and be signed with the mode's signer.
     */
    public boolean isCertSuitable(X509Certificate cert, ProtocolVersion version)
        throws KeException
    {
        String certAlg = cert.getPublicKey().getAlgorithm().toUpperCase();
        boolean algOk = getPublicKeyAlgorithm().equals("DH")
            ? (certAlg.equals("DH") || certAlg.equals("DIFFIEHELLMAN"))
            : certAlg.startsWith("EC");
        if (!algOk)
        {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        if ((keyUsage != null) && !keyUsage[4])
        {
            return false;
        }
        String sigAlg = cert.getSigAlgName().toUpperCase();
        String name = getName();
        if (name.startsWith("ECDSA"))
        {
            return sigAlg.indexOf("ECDSA") >= 0;
        }
        if (name.startsWith("DSS"))
        {
            return (sigAlg.indexOf("DSA") >= 0) && (sigAlg.indexOf("ECDSA") < 0);
        }
        return sigAlg.indexOf("RSA") >= 0;
    }

    public boolean isExplicitVerifyRequired()
    {
        return false;
    }

    /**
     * A fixed key client sends no CertificateVerify; receiving one is unexpected (alert 10).
     */
    public void processCertificateVerify(MessageCertificateVerify msg,
                                         PublicKey peerIdentity,
                                         MessageDigest[] digests)
        throws KeException
    {
        throw new KeException("Certificate Verify not expected with " + getName()
            + " client authentication", 10);
    }

    public HandshakeMessage generateCertificateVerify()
        throws KeException
    {
        return null;
    }
}
