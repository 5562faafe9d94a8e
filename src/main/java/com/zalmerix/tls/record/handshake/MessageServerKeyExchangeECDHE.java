/*
 * Models an ECDHE server key exchange message, holding an encoded curve type, named curve and
 * public point, plus an optional signature. The full constructor wraps prepared bytes for sending.
 * It splits off the TLS 1.2 hash and signature algorithm bytes unless the pending cipher suite's
 * certificate type is Anonymous. The stream constructor resolves the curve through the handshake
 * handler, records it there with setECDHcurve, and decodes the point into a PublicKey through the
 * provider's key factory and codec. initMessage writes the block and signature to the inherited
 * buffer, and getSignature rejoins the algorithm bytes.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public final class MessageServerKeyExchangeECDHE extends HandshakeMessage {

    /**
     * Raw parameter block as sent or received, beginning with the curve type byte and the 2-byte
     * curve id.
     */
    private byte[] message = null;

    /**
     * The ECDHE public key.
     */
    private PublicKey pub_key = null;

    /**
     * The signature of the message content.
     */
    private byte[] signature = null;

    /**
     * The namedCurve value.
     */
    private static int namedCurve = 3;

    /**
     * The name of the curve
     */
    private String curve = null;

    /**
     * Hash algorithm
     */
    private int hashAlg = -1;

    /**
     * Signature algorithm
     */
    private int sigAlg = -1;

    /**
     * compressed is printed only when compressedSet is true, and the full constructor is the one
     * that sets that flag.
     */
    private boolean compressed = false;

    private boolean compressedSet = false;

    /**
     * The algorithm bytes are split off only for TLS 1.2 with a certificate type other than
     * Anonymous; for example a 73-byte sign becomes hashAlg, sigAlg and a 71-byte signature.
     */
    public MessageServerKeyExchangeECDHE(HandshakeHandler handler,
            byte[] headAndpublicKey, byte[] sign, String curve,
            boolean compressed) {
        super(handler);
        this.message = headAndpublicKey;

        if ((handler.getPendingCipherSuite().getCertificateType().equalsIgnoreCase(
                "Anonymous"))
                || !(handler.getProtocolVersion().isTLS12())) {
            this.signature = sign;
        } else {
            // The int cast sign-extends, but the later casts back to byte restore the same octet.
            hashAlg = (int) (sign[0]);
            sigAlg = (int) (sign[1]);

            byte[] temp = new byte[sign.length - 2];
            System.arraycopy(sign, 2, temp, 0, (sign.length - 2));
            this.signature = temp;
        }
        this.curve = curve;
        this.compressed = compressed;
        this.compressedSet = true;

    }

    /**
     * Creates a message with no parameter block or signature; curve stays null and compressedSet
     * stays false.
     */
    public MessageServerKeyExchangeECDHE(HandshakeHandler handler) {
        super(handler);
        this.message = null;
        this.signature = null;
    }

    /**
     * Parses a received body; the curve type byte is read only to advance the stream past it.
     */
    MessageServerKeyExchangeECDHE(HandshakeHandler handshakeHandler,
            InputStream in) throws IOException {
        super(handshakeHandler);
        // curve type
        Util.readUInt8(in);

        final int curve = Util.readUInt16(in);
        // The handler maps the 2-byte curve id to a name and keeps it, and the codec lookup below
        // reads it back through getECDHcurve, so setECDHcurve must run first.
        this.curve = handshakeHandler.getCurvesName(curve);
        handshakeHandler.setECDHcurve(this.curve);

        // includes the leading length byte
        final byte[] publicKey = Util.readBytesLength8WithLength(in);

        try {
            // Get the public key from the SKE.
            KeyFactory kf = (KeyFactory) TLSSystem.getProviderManager().createObject(
                    "TLS", "KF", "ECDH", 0);

            KeyCodec keyCodec = KeyCodecManager.getCodec(null, true,
                    "EC;" + handshakeHandler.getECDHcurve(),
                    1, "SSL", false);
            // The codec turns the point, with its length byte, into a key spec for the ECDH key
            // factory.
            pub_key = kf.createPublicKey(keyCodec.decode(publicKey));

        } catch (NoSuchAlgorithmException e) {
            handshakeHandler.getConnectionImpl().log(3, this, e);
            // A missing algorithm is logged and rethrown as an IOException carrying its message.
            throw new IOException("Unable to fretch public key from ServerKeyExchange message. "
                    + e.getMessage());
        }
        // Rewinds the stream to its mark so that the raw block can be copied: 3 bytes of curve
        // type and id plus the length-prefixed point, so a 65-byte point gives 66 + 3 = 69 bytes.
        in.reset();
        this.message = new byte[3 + publicKey.length];
        Util.readFully(message, in); // put leading three bytes as
        // well.

        // Read the signature only if we have remaining data
        if (in.available() > 0) {

            // Algorithm bytes precede the signature only for TLS 1.2 with a certificate type other
            // than Anonymous, matching the full constructor; with no bytes left, signature stays
            // null.
            if ((!handshakeHandler.getPendingCipherSuite().getCertificateType().equalsIgnoreCase(
                    "Anonymous"))
                    && (handshakeHandler.getProtocolVersion().isTLS12())) {
                hashAlg = (int) (Util.readBytes(in, 1)[0]);
                sigAlg = (int) (Util.readBytes(in, 1)[0]);
            }

            this.signature = Util.readBytesLength16(in,
                    maxServerKeyExchangeComponentLength);
            if (this.signature == null) {
                throw new IOException(Resources.getMessage("280"));
            }
        }
    }

    /**
     * Init the buffer with the ECDHE data.
     */

    public void initMessage() {
        try {
            // With algorithm bytes the output is the block, both bytes and the length-prefixed
            // signature; otherwise the length-prefixed signature follows the block only when it is
            // non-empty.
            if (hashAlg != -1) {
                this.initBuffer(message.length + this.signature.length + 2);

                buffer.write(message);

                /**
                 * Dump the server kex signature in the handshake message.
                 **/
                ByteArrayOutputStream skesig = new ByteArrayOutputStream();
                buffer.write((byte) hashAlg);
                buffer.write((byte) sigAlg);
                Util.writeBytesLength16(this.signature, skesig);
                buffer.write(skesig.toByteArray());
            } else {
                this.initBuffer(message.length + this.signature.length);

                buffer.write(message);

                /**
                 * Write the signature only if it is not empty.
                 **/
                if (this.signature.length != 0) {
                    ByteArrayOutputStream skesig = new ByteArrayOutputStream();
                    Util.writeBytesLength16(this.signature, skesig);
                    buffer.write(skesig.toByteArray());
                }
            }
        }

        catch (IOException e) {
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    // removal of unneeded block of X509 header from encoded public key
    private byte[] getRawKey(byte[] ASN1Key) throws ASN1ParsingException {
        // Decodes a DER SubjectPublicKeyInfo and returns its key bits without the algorithm
        // identifier; a parse failure is logged and a new ASN1ParsingException is thrown.
        try {
            DERInputStream inst = new DERInputStream(ASN1Key);
            SubjectPublicKeyInfo hola = new SubjectPublicKeyInfo();
            hola.decode(inst);

            byte[] rawkey = hola.getKey();

            return rawkey;
        } catch (ASN1ParsingException e) {
            handler.getConnectionImpl().log(3, this, e);
            throw new ASN1ParsingException();
        }
    }

    public int getHandshakeType() {
        return 12;
    }

    //
    // Access to the private data.
    //

    /**
     * Returns the encoded ECDHE parameters (curve type, named curve and public point).
     */
    public byte[] getECDHEMessage() {
        return message;
    }

    public PublicKey getECDHEPublicKey() {
        return pub_key;
    }

    public byte[] getSignature() {
        // Puts hashAlg and sigAlg back in front, giving the form the full constructor accepts.
        if (hashAlg != -1) {
            byte[] temp = new byte[signature.length + 2];
            temp[0] = (byte) hashAlg;
            temp[1] = (byte) sigAlg;

            System.arraycopy(signature, 0, temp, 2, signature.length);
            return temp;
        } else {
            return this.signature;
        }
    }

    //
    // Debug
    //

    public void dump(PrintStream out) {
        // - Message type
        if (verboseLevel >= 1) {
            out.println("  SERVER KEY EXCHANGE");
        }
        boolean highVerbose = verboseLevel >= 3;
        // - Key Exchange Algorithm type
        if (verboseLevel >= 2) {
            out.println("    ECDH Algorithm");

            if (highVerbose) {
                out.println("      Encoded Message: ");
                MessageDumpUtil.dumpHex(message, out, "        ");
                if (hashAlg != -1) {
                    out.println("      Hash Algorithm ");
                    if (highVerbose) {
                        out.println("        " + handler.getHashTypesStr(hashAlg));
                    }
                    out.println("      Signature Algorithm ");
                    if (highVerbose) {
                        out.println("        " + handler.getSigAlgStr(sigAlg));
                    } // end of if
                } // end of if

                out.println("      Signature: ");
                MessageDumpUtil.dumpHex(signature, out, "        ");
                // curve is set by both the full and the parsing constructor, so it is absent only
                // for the handler-only constructor.
                if (curve != null) {
                    out.println("      Curve: " + curve);
                }
                if (compressedSet) {
                    out.println("      Compressed: " + compressed);
                }
            }
        }
    }
}
