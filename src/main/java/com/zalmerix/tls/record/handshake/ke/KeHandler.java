package com.zalmerix.tls.record.handshake.ke;

import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.record.handshake.HandshakeMessage;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * One key exchange of a full handshake: it takes the peer's handshake messages, makes this
 * side's messages and finally the pre-master secret. HandshakeHandler picks the implementation
 * from the pending cipher suite's key agreement.
 */
public interface KeHandler
{
    /**
     * Takes a handshake message received from the peer.
     */
    public void processMessage(HandshakeMessage msg)
        throws KeException, IOException, HandshakeWouldBlockException;

    /**
     * Applies the extensions of the peer's hello.
     */
    public void processTLSExtension(TLSExtension[] tlsExt)
        throws KeException;

    /**
     * Makes this side's message of the given handshake type, or null if none is sent.
     */
    public HandshakeMessage generateMessage(int messageType)
        throws KeException, IOException, HandshakeWouldBlockException;

    /**
     * Computes the pre-master secret once both sides' key exchange messages are known.
     */
    public byte[] generatePreMasterSecret()
        throws KeException;

    /**
     * @return a warning alert to send after the last processed message, or -1
     */
    public int getNextWarning();

    /**
     * @return true if the key exchange uses the certificate key rather than an ephemeral one
     */
    public boolean isKeFixed();

    /**
     * @return the private key this side uses in the key exchange
     */
    public PrivateKey getMyPrivate();
}
