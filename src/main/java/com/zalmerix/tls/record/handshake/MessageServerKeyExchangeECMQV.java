/*
 * Models an ECMQV server key exchange message whose only content is an elliptic-curve public key.
 * The stream constructor decodes a length-prefixed point into a PublicKey, using the curve already
 * recorded on the handshake handler. initMessage goes the other way, turning pubKey into a key
 * spec through the key factory, encoding it, and writing the result into the inherited buffer.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.KeySpec;

public final class MessageServerKeyExchangeECMQV extends HandshakeMessage {
    /**
     * Package-private; set by either constructor and read by initMessage, getECKey and dump.
     */
    PublicKey pubKey = null;

    public MessageServerKeyExchangeECMQV(HandshakeHandler handler,
            PublicKey pubKey) {
        super(handler);
        this.pubKey = pubKey;
    }

    /**
     * Parse the ECMQV key and create the class.
     * 
     * @param in
     *            The input stream.
     * @throws IOException
     */
    public MessageServerKeyExchangeECMQV(HandshakeHandler handshakeHandler,
            ByteArrayInputStream in) throws IOException {
        super(handshakeHandler);

        // The point keeps its leading length byte, which the codec decodes along with it.
        byte[] point = Util.readBytesLength8WithLength(in);

        try {
            // Get the public key from the SKE.
            String curve = handshakeHandler.getECDHcurve();

            KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager().createObject(
                    "TLS", "KF", "ECDSA", 0);
            KeyCodec keyCodec = KeyCodecManager.getCodec(null, true,
                    "EC;" + curve, 1,
                    "SSL", false);
            pubKey = kf.createPublicKey(keyCodec.decode(point));
        } catch (NoSuchAlgorithmException e) {
            handler.getConnectionImpl().log(3, this, e);
            // A missing algorithm becomes an unchecked InvalidParameterException rather than an
            // IOException.
            throw new InvalidParameterException("Can not creat corresponding KeyFatcory for ECMQV. \n"
                    + e.toString());
        }
    }

    public void initMessage() {
        try {
            KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager().createObject(
                    "TLS", "KF", "ECDSA", 0);
            // Encoding uses the codec named "EC" with no curve, and the buffer is sized to exactly
            // the encoded bytes it then holds.
            KeyCodec keyCodec = KeyCodecManager.getCodec(null, true,
                    "EC", 0, "SSL", false);
            KeySpec ks = kf.getKeySpec(pubKey);
            byte[] pkEnc = keyCodec.encode(ks);
            this.initBuffer(pkEnc.length);

            buffer.write(pkEnc);
        }

        catch (NoSuchAlgorithmException e) {
            handler.getConnectionImpl().log(3, this, e);
            throw new InvalidParameterException("Can not creat corresponding KeyFatcory for ECMQV. \n"
                    + e.toString());
        } catch (IOException e) {
            // Write failures are logged and swallowed, whereas a missing algorithm is rethrown.
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    public PublicKey getECKey() {
        return this.pubKey;
    }

    public int getHandshakeType() {
        return 12;
    }

    public String toString() {
        return "MessageServerKeyExchangeECMQV";
    }

    public void dump(PrintStream out) {
        // - Message type
        if (verboseLevel >= 1) {
            out.println("  SERVER KEY EXCHANGE");
        }
        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            out.println("    ECMQV Algorithm");

            if (highVerbose && pubKey != null) {
                out.println("      Public key: ");
                // Prints the key's standard encoding from getEncoded, not the bytes read from the
                // wire.
                MessageDumpUtil.dumpHex(pubKey.getEncoded(), out, "        ");
            }
        }
    }
}
