package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
* Marshal or unmarshal the message containing the public value (Y) which is
 * needed to compute the premaster secret when using an anonymous SSL cipher
 * suite.
 *
 */
public final class MessageClientKeyExchangeECDH extends HandshakeMessage {

    /**
     * the public value Y from the client
     */
    private PublicKey pub_key = null;
    /**
     * compressSet records whether preferCompressed came from a caller; the dump prints it only
     * then.
     */
    private boolean preferCompressed = false;
    private boolean compressSet = false;

    /**
     * Initialize a Message client key exchange with the given public value y
     *
     * @param handler the handshake handler that handles the handshake
     * @param publicKey the public value from a Client Key Exchange
     * @param preferCompressed whether the point is encoded in compressed form
     */
    public MessageClientKeyExchangeECDH(final HandshakeHandler handler, final PublicKey publicKey, boolean preferCompressed) {
        super(handler);
        this.pub_key = publicKey;
        this.preferCompressed = preferCompressed;
        this.compressSet = true;

    }

    /**
     * Initializes a message without a public key.
     *
     * @param handler the handshake handler that handles the handshake
     */
    public MessageClientKeyExchangeECDH(final HandshakeHandler handler) {
        super(handler);
        this.pub_key = null;

    }

    /**
     * Initializes the message from a given {@link InputStream}. If the stream
     * holds no data, no public key is set.
     *
     * @param handler the handshake handler that handles the handshake
     * @param is the InputStream containing the raw data stream
     * @throws java.io.IOException if the ECDH key factory is not available
     */
    MessageClientKeyExchangeECDH(final HandshakeHandler handler, InputStream is) throws IOException {
        super(handler);
        byte[] key;
        int length;
        try {
            // The key is decoded for the curve the handshake already picked, so that curve must be
            // set before this message is parsed.
            String curve = handler.getECDHcurve();
            KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager()
                    .createObject("TLS", "KF", "ECDH", 0);
            KeyCodec keyCodec = KeyCodecManager.getCodec(null, true, "EC;" + curve, 1,
                    "SSL", false);
            try {

                // A read failure means an empty message and leaves pub_key null, which later
                // stages must handle.
                length = Util.readUInt8(is);
            } catch (IOException e) {
                // nothing to read
                return;
            }
            // A zero first byte is taken to start a further length-prefixed key after it.
            if (length == 0) {
                key = Util.readBytesLength8WithLength(is);
                if (key != null) {
                    pub_key = kf.createPublicKey(keyCodec.decode(key));
                } else {
                    pub_key = null;
                }
            } else if (length > 0) {
                // rewind so the length byte is read together with the key
                is.reset();
                key = Util.readBytesLength8WithLength(is);
                pub_key = kf.createPublicKey(keyCodec.decode(key));
            } else {//if -ve length
                pub_key = null;
            }
        } catch (NoSuchAlgorithmException e) {
            handler.getConnectionImpl().log(3, this, e);
            // A missing ECDH key factory is reported as an IOException so callers see a parse
            // failure.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the public key to be put in the clientKeyExchange.
     *
     * @return public key to be put in clientKeyExchange
     */
    public PublicKey getY() {
        return pub_key;
    }

    /**
     * Initializes the message to be sent through the wire
     */
    @Override
    public void initMessage() {
        
        // With no key the body is empty, in line with the parser leaving the key null for empty
        // input.
        if (pub_key != null) {
            byte[] encodedKey;
            try {
                String curve = handler.getECDHcurve();
                // The encoding follows preferCompressed; the parser accepts either form.
                KeyCodec keyCodec = KeyCodecManager.getCodec(null, true, "EC;" + curve, 0, "SSL", preferCompressed);
                KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager().createObject("TLS", "KF", "ECDH", 0);
                encodedKey = keyCodec.encode(kf.getKeySpec(pub_key));
                initBuffer(encodedKey.length);
                buffer.write(encodedKey);
            } catch (IOException e) {
                handler.getConnectionImpl().log(3, this, e);
            } catch (NoSuchAlgorithmException e) {
                handler.getConnectionImpl().log(3, this, e);
                // Thrown unchecked because initMessage cannot throw checked exceptions; an
                // IOException here is only logged.
                throw new InvalidParameterException("Can not create KeyFactory for ECDH. \n"+e.getMessage());
            }

        } else {
            initBuffer(0);
        }
    }

    /**
     * given the SubjectPublicKeyInfo asn1 encoded public key, this routine returns the rawkey.
     */
    private byte[] getRawKey(byte[] ASN1Key) throws ASN1ParsingException {
        try {
            DERInputStream inst = new DERInputStream(ASN1Key);
            SubjectPublicKeyInfo PKInfo = new SubjectPublicKeyInfo();
            PKInfo.decode(inst); //decode it
            byte[] rawkey = PKInfo.getKey();
            return rawkey;
        } catch (ASN1ParsingException e) {
            handler.getConnectionImpl().log(3, this, e);
            throw new ASN1ParsingException();
        }
    }

    /**
     * Returns the Client Key Exchange type (16).
     * {@inheritDoc}
     */
    @Override
    public int getHandshakeType() {
        return 16;
    }

    /**
     * Writes a dump of this message to the {@link PrintStream},
     * with varying amounts of detail, depending upon <code>verboseLevel</code>.
     * {@inheritDoc}
     */
    @Override
    public void dump(PrintStream out) {
        if (verboseLevel >= 1) {
            out.println("  CLIENT KEY EXCHANGE");
        }
        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            out.println("    ECDH Algorithm");
            if (highVerbose) {
                if (pub_key != null) {
                    out.println("      Encoded Public key: ");
                    if (pub_key instanceof ECCpresso_ECPublicKey) {
                        // 2 selects the compressed point encoding, 4 the uncompressed one
                        MessageDumpUtil.dumpHex(((ECCpresso_ECPublicKey) pub_key).getEncoded(preferCompressed ? 2 : 4),
                                out, "        ");
                        out.println("      Curve: " + ((ECCpresso_ECPublicKey) pub_key).getCurve());
                    } else {
                        MessageDumpUtil.dumpHex(pub_key.getEncoded(), out, "        ");
                    }

                    
                    if (compressSet) {
                        out.println("      Compressed: " + preferCompressed);
                    }
                }
            }
        }
    }
}
