package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.psk.PSKManager;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.record.handshake.HandshakeMessage;
import com.zalmerix.tls.record.handshake.MessageClientKeyExchangePSK;
import com.zalmerix.tls.record.handshake.MessageServerKeyExchangePSK;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Plain PSK key exchange (RFC 4279, key agreement 17): no certificates; the server may send an
 * identity hint, the client names its key by identity, and the pre-master secret is built from
 * the key alone.
 */
public class PskKe
    extends KeHandlerBase
{
    PSK psk;
    byte[] pskIdentityHint;

    PSKManager pm = hshkHandler.getTLSSystem().getPSKManager();

    public PskKe(HandshakeHandler hshkHandler)
    {
        super(hshkHandler);
    }

    /**
     * The server sends no certificate; a client sends one only if asked, which a PSK server
     * never does.
     */
    public HandshakeMessage generateCertificate()
        throws KeException
    {
        if (!hshkHandler.isClient())
        {
            return null;
        }
        return super.generateCertificate();
    }

    /**
     * Server side: sends the hint of the key chosen by alias (TLSContext.setPSKParam); without a
     * hint no ServerKeyExchange is sent.
     */
    public HandshakeMessage generateServerKeyExchange()
        throws KeException
    {
        PSK mine = pm.getPSKByAlias(hshkHandler.getPSKParam());
        if (mine != null)
        {
            pskIdentityHint = mine.getHint();
        }
        if (pskIdentityHint == null)
        {
            return null;
        }
        return new MessageServerKeyExchangePSK(hshkHandler, pskIdentityHint);
    }

    public void processServerKeyExchange(HandshakeMessage msg)
        throws KeException
    {
        pskIdentityHint = ((MessageServerKeyExchangePSK)msg).getPSKHint();
    }

    /**
     * PSK suites take no client certificate.
     */
    public HandshakeMessage generateCertificateRequest()
        throws KeException, IOException, HandshakeWouldBlockException
    {
        return null;
    }

    public void processCertificateRequest(HandshakeMessage msg)
        throws KeException
    {
        // Alert 10 is unexpected_message.
        throw new KeException("Certificate request not allowed with PSK key exchanges", 10);
    }

    /**
     * Client side: the key matching the server's hint, else the one chosen by alias.
     */
    public HandshakeMessage generateClientKeyExchange()
        throws KeException
    {
        psk = choosePSK(pm, hshkHandler, pskIdentityHint);
        return new MessageClientKeyExchangePSK(hshkHandler, psk.getIdentifier());
    }

    /**
     * Server side: looks up the key the client named.
     */
    public void processClientKeyExchange(HandshakeMessage msg)
        throws KeException, IOException, HandshakeWouldBlockException
    {
        super.processClientKeyExchange(msg);
        psk = findPSK(pm, hshkHandler, ((MessageClientKeyExchangePSK)msg).getPSKIdentity());
    }

    /**
     * RFC 4279 section 2: other_secret is as many zero bytes as the key is long.
     */
    public byte[] generatePreMasterSecret()
        throws KeException
    {
        if (psk == null)
        {
            throw new KeException("PSK not found.");
        }
        return pskPreMasterSecret(new byte[psk.getKey().length], psk.getKey());
    }

    public boolean isCertSuitable(X509Certificate cert)
        throws KeException
    {
        return false;
    }

    /**
     * No key pair takes part in a PSK key exchange.
     */
    public boolean isKeFixed()
    {
        return true;
    }

    /**
     * Client side choice of the key (also for DHE_PSK): the one with the server's hint, else the
     * one whose alias is set on the connection; it is recorded as the key used.
     */
    static PSK choosePSK(PSKManager pm, HandshakeHandler hshkHandler, byte[] hint)
        throws KeException
    {
        PSK chosen = null;
        if (hint != null)
        {
            chosen = pm.getPSKByHint(hint);
        }
        if (chosen == null)
        {
            chosen = pm.getPSKByAlias(hshkHandler.getPSKParam());
        }
        if (chosen == null)
        {
            throw new KeException("We do not have a pskIdentity according "
                + "to the hint or explicitly specified.");
        }
        hshkHandler.setPSKUsed(chosen);
        return chosen;
    }

    /**
     * Server side lookup of the client's identity; an unknown one gets alert 115
     * (unknown_psk_identity).
     */
    static PSK findPSK(PSKManager pm, HandshakeHandler hshkHandler, byte[] identity)
        throws KeException
    {
        PSK found = pm.getPSK(identity);
        if (found == null)
        {
            throw new KeException("Unknown PSK identity", 115);
        }
        hshkHandler.setPSKUsed(found);
        return found;
    }

    /**
     * The PSK pre-master secret: uint16 length, other_secret, uint16 length, psk.
     */
    static byte[] pskPreMasterSecret(byte[] otherSecret, byte[] key)
    {
        int otherLen = otherSecret.length;
        int pskLen = key.length;
        byte[] pskPreMaster = new byte[otherLen + pskLen + 4];
        pskPreMaster[0] = (byte)(otherLen >> 8);
        pskPreMaster[1] = (byte)otherLen;
        System.arraycopy(otherSecret, 0, pskPreMaster, 2, otherLen);
        pskPreMaster[otherLen + 2] = (byte)(pskLen >> 8);
        pskPreMaster[otherLen + 3] = (byte)pskLen;
        System.arraycopy(key, 0, pskPreMaster, otherLen + 4, pskLen);
        return pskPreMaster;
    }
}
