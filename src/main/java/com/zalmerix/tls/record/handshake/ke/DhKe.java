package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.KeyPairGenerator;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPublicKeyImpl;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.psk.PSKManager;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeDH;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangeDHPSK;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangeDH;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangeDHPSK;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Ephemeral Diffie-Hellman key exchange (RFC 5246): the server makes a fresh DH key pair, sends
 * p, g and Ys in ServerKeyExchange (signed with its RSA or DSA certificate key, or unsigned for
 * the anonymous suites) and the client answers with Yc. Key agreements: 1 DH_anon, 9
 * DH_anon_EXPORT, 2 DHE_DSS, 3 DHE_DSS_EXPORT, 4 DHE_DSS_EXPORT1024, 10 DHE_RSA, 11
 * DHE_RSA_EXPORT and 18 DHE_PSK (RFC 4279: PSK hint and identity, no certificates).
 */
public class DhKe
    extends KeHandlerBase
{
    /**
     * The DH group of this exchange: the server's own, or the one the server sent.
     */
    DHParameters dhParams;

    PSK psk;
    byte[] pskIdentityHint;

    PSKManager pm = hshkHandler.getTLSSystem().getPSKManager();

    public DhKe(HandshakeHandler hshkHandler)
    {
        super(hshkHandler);
    }

    private int getKa()
    {
        return hshkHandler.getPendingCipherSuite().getKeyAgreementAlgorithm();
    }

    /**
     * Anonymous DH and DHE_PSK take no certificates.
     */
    private static boolean isCertificateLess(int ka)
    {
        return (ka == 1) || (ka == 9) || (ka == 18);
    }

    private static boolean isRsaSigned(int ka)
    {
        return (ka == 10) || (ka == 11);
    }

    /**
     * DHE_PSK servers send no certificate (the suite's certificate type is "PSK").
     */
    public HandshakeMessage generateCertificate()
        throws KeException
    {
        if ((getKa() == 18) && !hshkHandler.isClient())
        {
            return null;
        }
        return super.generateCertificate();
    }

    /**
     * Server side: a fresh key pair in the 512-bit group for the 40-bit export suites (3, 9,
     * 11), else in the 1024-bit group; the parameters are signed as the suite demands.
     */
    public HandshakeMessage generateServerKeyExchange()
        throws KeException
    {
        int ka = getKa();
        try
        {
            dhParams = ((ka == 3) || (ka == 9) || (ka == 11))
                ? new DHParameters(512) : new DHParameters();
            KeyPairGenerator dhKPG = (KeyPairGenerator)TLSSystem.getProviderManager()
                .createObject("TLS", "KPG", "DH", 0);
            dhKPG.initialize(dhParams, TLSSystem.getRandomNumberGenerator());
            KeyPair kp = dhKPG.genKeyPair();
            setMyKeyPair(kp);

            // ServerDHParams: p, g and Ys, each with a two-byte length
            BigInteger y = ((DHPublicKey)kp.getPublic()).getY();
            byte[] message = KeyCodecManager.getCodec(null, true, "DH", 0, "SSL", false)
                .encode(new DHPublicKeySpec(y, dhParams.getP(), dhParams.getG()));

            if (ka == 18)
            {
                PSK mine = pm.getPSKByAlias(hshkHandler.getPSKParam());
                if (mine != null)
                {
                    pskIdentityHint = mine.getHint();
                }
                return new MessageServerKeyExchangeDHPSK(hshkHandler, message, new byte[0],
                                                         pskIdentityHint);
            }

            byte[] signature = new byte[0];
            if (isRsaSigned(ka))
            {
                signature = signKeyExchangeData(myIdentityPrivate, message);
            }
            else if (!isCertificateLess(ka))
            {
                signature = signDSSKeyExchangeData(myIdentityPrivate, message);
            }
            return new MessageServerKeyExchangeDH(hshkHandler, message, signature);
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
        catch (InvalidKeyException e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
        catch (SignatureException e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
    }

    /**
     * Client side: checks the signature of the server's DH parameters (alert 51 if it fails)
     * and that the prime is at least the connection's minimum DH key size (alert 71,
     * insufficient_security), then takes Ys as the peer key.
     */
    public void processServerKeyExchange(HandshakeMessage msg)
        throws KeException
    {
        int ka = getKa();
        PublicKey serverKey;
        if (ka == 18)
        {
            MessageServerKeyExchangeDHPSK dhpsk = (MessageServerKeyExchangeDHPSK)msg;
            pskIdentityHint = dhpsk.getPSKHint();
            serverKey = dhpsk.getDHPublicKey();
            dhParams = dhpsk.getDHParameters();
        }
        else
        {
            MessageServerKeyExchangeDH dh = (MessageServerKeyExchangeDH)msg;
            if (!isCertificateLess(ka))
            {
                byte[] signature = dh.getSignature();
                boolean verified;
                try
                {
                    if (signature == null)
                    {
                        verified = false;
                    }
                    else if (isRsaSigned(ka))
                    {
                        verified = verifyMessageRSASignature(dh.getDHMessage(), signature);
                    }
                    else
                    {
                        verified = verifyDSSSignature(dh.getDHMessage(), signature);
                    }
                }
                catch (NoSuchAlgorithmException e)
                {
                    SSLLog.log(3, this, e);
                    throw new KeException(e.toString());
                }
                catch (InvalidKeyException e)
                {
                    SSLLog.log(3, this, e);
                    throw new KeException(e.toString());
                }
                catch (SignatureException e)
                {
                    SSLLog.log(3, this, e);
                    throw new KeException(e.toString());
                }
                if (!verified)
                {
                    throw new KeException("Could not verify DH parameters signature", 51);
                }
            }
            serverKey = dh.getDHPublicKey();
            dhParams = dh.getDHParameters();
        }

        int minSize = hshkHandler.getConnectionImpl().getMinDHKeySize();
        int size = dhParams.getP().bitLength();
        if (size < minSize)
        {
            throw new KeException("Server DH key size " + size
                + " is below the minimum of " + minSize, 71);
        }
        replacePeerPublic(serverKey);
    }

    /**
     * Client side: a key pair in the server's group; for DHE_PSK also the identity of the key
     * matching the server's hint (or chosen by alias).
     */
    public HandshakeMessage generateClientKeyExchange()
        throws KeException
    {
        try
        {
            KeyPairGenerator dhKPG = (KeyPairGenerator)TLSSystem.getProviderManager()
                .createObject("TLS", "KPG", "DH", 0);
            dhKPG.initialize(dhParams, TLSSystem.getRandomNumberGenerator());
            KeyPair kp = dhKPG.genKeyPair();
            setMyKeyPair(kp);
            BigInteger y = ((DHPublicKey)kp.getPublic()).getY();
            if (getKa() == 18)
            {
                psk = PskKe.choosePSK(pm, hshkHandler, pskIdentityHint);
                return new MessageClientKeyExchangeDHPSK(hshkHandler, y, psk.getIdentifier());
            }
            return new MessageClientKeyExchangeDH(hshkHandler, y);
        }
        catch (NoSuchAlgorithmException e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
    }

    /**
     * Server side: Yc becomes the peer key in our group; for DHE_PSK the named key is looked up.
     */
    public void processClientKeyExchange(HandshakeMessage msg)
        throws KeException, IOException, HandshakeWouldBlockException
    {
        super.processClientKeyExchange(msg);
        BigInteger y;
        if (getKa() == 18)
        {
            MessageClientKeyExchangeDHPSK dhpsk = (MessageClientKeyExchangeDHPSK)msg;
            psk = PskKe.findPSK(pm, hshkHandler, dhpsk.getPSKIdentity());
            y = dhpsk.getY();
        }
        else
        {
            y = ((MessageClientKeyExchangeDH)msg).getY();
        }
        replacePeerPublic(new DHPublicKeyImpl(y, dhParams.getP(), dhParams.getG()));
    }

    /**
     * The DH shared secret Z (leading zero bytes stripped by the key agreement); for DHE_PSK it
     * is the other_secret of the PSK pre-master secret (RFC 4279 section 3).
     */
    public byte[] generatePreMasterSecret()
        throws KeException
    {
        byte[] z;
        try
        {
            KeyAgreement dhKA = (KeyAgreement)TLSSystem.getProviderManager()
                .createObject("TLS", "KA", "DH", 0);
            dhKA.init(getMyPrivate(), TLSSystem.getRandomNumberGenerator());
            dhKA.doPhase(getPeerPublic(), true);
            z = dhKA.generateSecret();
        }
        catch (Throwable e)
        {
            SSLLog.log(3, this, e);
            throw new KeException(e.toString());
        }
        if (getKa() == 18)
        {
            if (psk == null)
            {
                throw new KeException("PSK not found.");
            }
            return PskKe.pskPreMasterSecret(z, psk.getKey());
        }
        return z;
    }

    /**
     * Signs the randoms and DH parameters with DSA (SHA-1). Under TLS 1.2 the hash and signature
     * algorithm numbers (SHA1, DSA) come first.
     */
    protected byte[] signDSSKeyExchangeData(PrivateKey privateKey, byte[] serverParams)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        Signature dsa = (Signature)TLSSystem.getProviderManager()
            .createObject("TLS", "SIG", "DSA", 0);
        dsa.initSign(privateKey, TLSSystem.getRandomNumberGenerator());
        dsa.update(hshkHandler.getClientRandom());
        dsa.update(hshkHandler.getServerRandom());
        dsa.update(serverParams);
        byte[] sig = dsa.sign();
        if (!hshkHandler.getProtocolVersion().isTLS12())
        {
            return sig;
        }
        ProtocolNumbers pn = hshkHandler.getProtocolNumbers();
        byte[] signature = new byte[sig.length + 2];
        signature[0] = (byte)pn.getProtocolNumber("*", "HashAlgorithm", "SHA1");
        signature[1] = (byte)pn.getProtocolNumber("*", "SignatureAlgorithm", "DSA");
        System.arraycopy(sig, 0, signature, 2, sig.length);
        return signature;
    }

    /**
     * Checks a DSA signature over the randoms and DH parameters with the server certificate key.
     * Under TLS 1.2 the first two bytes name the hash and signature algorithms.
     */
    protected boolean verifyDSSSignature(byte[] message, byte[] signature)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        String alg = "DSA";
        if (hshkHandler.getProtocolVersion().isTLS12())
        {
            String hashMethod = hshkHandler.getHashTypesStr(signature[0]);
            if ((hashMethod == null) || !"DSA".equals(hshkHandler.getSigAlgStr(signature[1])))
            {
                return false;
            }
            if (!hashMethod.equals("SHA1"))
            {
                alg = hashMethod + "withDSA";
            }
            byte[] sign = new byte[signature.length - 2];
            System.arraycopy(signature, 2, sign, 0, sign.length);
            signature = sign;
        }
        Signature dsa = (Signature)TLSSystem.getProviderManager()
            .createObject("TLS", "SIG", alg, 0);
        dsa.initVerify(peerIdentity);
        dsa.update(hshkHandler.getClientRandom());
        dsa.update(hshkHandler.getServerRandom());
        dsa.update(message);
        return dsa.verify(signature);
    }

    /**
     * Anonymous and PSK servers may not ask for a client certificate (alert 10).
     */
    public void processCertificateRequest(HandshakeMessage msg)
        throws KeException
    {
        if (isCertificateLess(getKa()))
        {
            throw new KeException(
                "Certificate request not allowed with anonymous or PSK key exchanges", 10);
        }
        super.processCertificateRequest(msg);
    }

    public HandshakeMessage generateCertificateRequest()
        throws KeException, IOException, HandshakeWouldBlockException
    {
        if (isCertificateLess(getKa()))
        {
            return null;
        }
        return super.generateCertificateRequest();
    }

    /**
     * A certificate can serve the exchange directly only with a DH key allowed for key agreement
     * (key usage bit 4, when present).
     */
    public boolean isCertSuitable(X509Certificate cert)
        throws KeException
    {
        String alg = cert.getPublicKey().getAlgorithm();
        if (!alg.equals("DH") && !alg.equalsIgnoreCase("DiffieHellman"))
        {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        return (keyUsage == null) || keyUsage[4];
    }

    /**
     * Both sides always use an ephemeral key pair.
     */
    public boolean isKeFixed()
    {
        return false;
    }
}
