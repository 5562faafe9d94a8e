package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.provider.spec.ECCpresso_ECMQVPrivateKey;
import com.zalmerix.tls.provider.spec.ECCpresso_ECMQVPublicKey;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeECMQV;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangeECMQV;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * ECMQV key exchange (key agreement 13, ECMQV_ECDSA of the ECC-in-TLS drafts). Each side has a
 * static and an ephemeral key on the curve of the server certificate. The server's static key is
 * its certificate key and its ephemeral key comes in ServerKeyExchange, unsigned: MQV itself
 * binds the static keys. The client sends its ephemeral key, and also a static key unless it
 * authenticates with an ECDSA_ECMQV certificate, whose key is then the static one.
 */
public class EcmqvKe
    extends KeHandlerBase
{
    /**
     * This side's static key pair; on a client without an ECMQV certificate it is made for
     * this handshake.
     */
    PublicKey staticPublic;
    PrivateKey staticPrivate;

    public EcmqvKe(HandshakeHandler hshkHandler)
    {
        super(hshkHandler);
    }

    /**
     * Client side: the server certificate's curve is the curve of the exchange; it must be known
     * before the ServerKeyExchange point is read.
     */
    public void processCertificate(HandshakeMessage msg)
        throws KeException
    {
        super.processCertificate(msg);
        if (hshkHandler.isClient())
        {
            String curve = hshkHandler.getServerCertificateCurve();
            if (curve != null)
            {
                hshkHandler.setECDHcurve(curve);
            }
        }
    }

    /**
     * Server side: a fresh ephemeral key on the certificate's curve.
     */
    public HandshakeMessage generateServerKeyExchange()
        throws KeException
    {
        staticPublic = myIdentityPublic;
        staticPrivate = myIdentityPrivate;
        KeyPair kp = generateKeyPair();
        setMyKeyPair(kp);
        return new MessageServerKeyExchangeECMQV(hshkHandler, kp.getPublic());
    }

    /**
     * Client side: the peer key is the server's certificate key with its ephemeral key.
     */
    public void processServerKeyExchange(HandshakeMessage msg)
        throws KeException
    {
        PublicKey eph = ((MessageServerKeyExchangeECMQV)msg).getECKey();
        replacePeerPublic(new ECCpresso_ECMQVPublicKey(peerIdentity, eph));
    }

    public HandshakeMessage generateClientKeyExchange()
        throws KeException
    {
        KeyPair eph = generateKeyPair();
        setMyKeyPair(eph);
        if ((clientAuth != null) && !clientAuth.isExplicitVerifyRequired())
        {
            // ECDSA_ECMQV: the certificate key is the static key and is not sent again
            staticPublic = myIdentityPublic;
            staticPrivate = myIdentityPrivate;
            return new MessageClientKeyExchangeECMQV(hshkHandler, null, eph.getPublic(),
                                                     preferCompressed);
        }
        KeyPair st = generateKeyPair();
        staticPublic = st.getPublic();
        staticPrivate = st.getPrivate();
        return new MessageClientKeyExchangeECMQV(hshkHandler, staticPublic, eph.getPublic(),
                                                 preferCompressed);
    }

    /**
     * Server side: the client's static key is the one it sent, or else its certificate key,
     * which must then be usable for key agreement.
     */
    public void processClientKeyExchange(HandshakeMessage msg)
        throws KeException, IOException, HandshakeWouldBlockException
    {
        super.processClientKeyExchange(msg);
        MessageClientKeyExchangeECMQV clientECMQV = (MessageClientKeyExchangeECMQV)msg;
        PublicKey eph = clientECMQV.getEphemeralKey();
        if (eph == null)
        {
            throw new KeException(
                "Empty client key exchange received, but ECMQV requires an ephemeral public key");
        }
        PublicKey longTerm = clientECMQV.getLongTermKey();
        if (longTerm == null)
        {
            if ((peerChain == null) || (peerChain.length == 0))
            {
                throw new KeException("Client key exchange holds no static key, "
                    + "and no client certificate is available");
            }
            if (!isCertSuitable(peerChain[0]))
            {
                throw new KeException("Client key exchange holds no static key, "
                    + "and the client certificate is not usable for ECMQV");
            }
            longTerm = peerChain[0].getPublicKey();
        }
        replacePeerPublic(new ECCpresso_ECMQVPublicKey(longTerm, eph));
    }

    /**
     * The ECMQV secret from our static and ephemeral pairs and the peer's two public keys.
     */
    public byte[] generatePreMasterSecret()
        throws KeException
    {
        try
        {
            KeyAgreement mqv = (KeyAgreement)TLSSystem.getProviderManager()
                .createObject("TLS", "KA", "ECMQV", 0);
            mqv.init(new ECCpresso_ECMQVPrivateKey(staticPublic, staticPrivate,
                                                   myPublic, myPrivate),
                     TLSSystem.getRandomNumberGenerator());
            mqv.doPhase(getPeerPublic(), true);
            return mqv.generateSecret();
        }
        catch (Throwable e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
    }

    private KeyPair generateKeyPair()
        throws KeException
    {
        try
        {
            KeyPairGenerator ecKPG = (KeyPairGenerator)TLSSystem.getProviderManager()
                .createObject("TLS", "KPG", "ECDH", 0);
            ecKPG.initialize(new ECCParameters(hshkHandler.getECDHcurve()),
                             TLSSystem.getRandomNumberGenerator());
            return ecKPG.genKeyPair();
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
    }

    /**
     * An EC certificate key allowed for key agreement (key usage bit 4, when present).
     */
    public boolean isCertSuitable(X509Certificate cert)
        throws KeException
    {
        PublicKey pubKey = cert.getPublicKey();
        if (!pubKey.getAlgorithm().equals("ECC") && !pubKey.getAlgorithm().equals("EC"))
        {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        return (keyUsage == null) || keyUsage[4];
    }

    /**
     * Ephemeral keys always take part, so getMyPrivate is the ephemeral private key.
     */
    public boolean isKeFixed()
    {
        return false;
    }
}
