/*
 * Client state after the client's Finished has been sent. Under SSL 2.0, only server-verify (5) is
 * accepted. Its challenge must match the last challengeLength bytes of the client random, both in
 * length and byte for byte. A match moves to ClientStateReceivedServerVerify; a mismatch raises
 * the SSL 2.0 error for resource message "251". Other SSL 2.0 message types raise error "137", and
 * under every other protocol version any message draws fatal alert 10.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.alert.Alert;

import java.io.IOException;

final class ClientStateSentFinished extends HandshakeState {

    public ClientStateSentFinished(final HandshakeHandler handler) {
        super(handler);
    }

    void handle(final HandshakeMessage message) throws IOException,
            HandshakeWouldBlockException {
        ProtocolVersion version = handler.getProtocolVersion();
        // Only SSL 2.0 has a message expected in this state; other versions treat every message as
        // unexpected.
        if (version.equals(ProtocolVersion.SSL20)) {
            handleVersion2(message);
        } else {
            handler.fireAlert(Alert.FATAL, 10,
                    "ClientState: Unexpected Message After Finished Sent.");
        }
    }

    void handleVersion2(final HandshakeMessage message) throws IOException,
            HandshakeWouldBlockException {
        switch (message.getHandshakeType()) {
        case 5:
            if (handler.returnDebugFlag()) {
                handler.getConnectionImpl().log(0, this, "SERVER VERIFY");
            }

            MessageServerVerify serverVerify = (MessageServerVerify) message;

            // the server must echo the tail of the client random as challenge
            boolean confirmed = true;
            int challengeLength = handler.getChallengeLength();
            byte[] challengeData = new byte[challengeLength];
            byte[] peerChallengeData = serverVerify.getChallenge();
            byte[] clientrandom = handler.getClientRandom();

            // For a 32-byte client random and a challengeLength of 16, bytes 16 to 31 are copied.
            // challengeLength must not exceed the random's length, or arraycopy throws.
            System.arraycopy(clientrandom,
                    clientrandom.length - challengeLength, challengeData, 0,
                    challengeLength);

            // A length mismatch fails at once without comparing bytes; otherwise the first
            // differing byte ends the loop.
            if (peerChallengeData.length == challengeLength) {
                for (int j = 0; j < challengeLength; j++) {
                    if (peerChallengeData[j] != challengeData[j]) {
                        confirmed = false;
                        break;
                    }
                }
            } else {
                confirmed = false;
            }
            if (!confirmed) {
                handler.fireSSL2ErrorException(Resources.getMessage("251"));
                // Returning here skips the state change, so a failed challenge never advances the
                // handshake.
                return;
            }

            handler.setState(new ClientStateReceivedServerVerify(handler));

            break;

        default:
            handler.fireSSL2ErrorException(Resources.getMessage("137"));
        }
    }
}
