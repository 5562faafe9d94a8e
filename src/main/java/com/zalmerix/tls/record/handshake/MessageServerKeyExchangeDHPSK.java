/*
 * Models a server key exchange message that carries a PSK identity hint followed by a
 * Diffie-Hellman parameter block. The byte[] constructor stores a prepared DH block, signature and
 * hint for sending. The stream constructor reads the hint, p, g and y, then re-reads only the DH
 * block raw into message, and builds a DHPublicKeyImpl and DHParameters. initMessage writes the
 * hint, block and signature into the inherited buffer, getSignature puts back any TLS 1.2
 * algorithm bytes, and dump prints the fields that are set.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.spec.DHParameters;
import com.zalmerix.tls.provider.spec.DHPublicKeyImpl;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;

public final class MessageServerKeyExchangeDHPSK extends HandshakeMessage {

    /**
     * The DH public key (built from y, p and g).
     */
    private DHPublicKeyImpl key;

    /**
     * The DH parameters.
     */
    private DHParameters params;

    /**
     * The p prime number.
     */
    private BigInteger p;

    /**
     * The g generator number.
     */
    private BigInteger g;

    /**
     * The g^x mod p public value.
     */
    private BigInteger y;

    /**
     * The message content (excluding signature).
     */
    private byte[] message;

    /**
     * The signature of the message content.
     */
    private byte[] signature;

    /**
     * Hash algorithm
     */
    private int hashAlg = -1;

    /**
     * Signature algorithm
     */
    private int sigAlg = -1;

    /**
     * The PSK hint
     */
    private byte[] pskHint;

    /**
     * Splits the signature the same way as the DH-only message, moving the first two bytes into
     * hashAlg and sigAlg under TLS 1.2 for the listed key agreement values; the hint is kept as
     * given and may be null.
     */
    public MessageServerKeyExchangeDHPSK(HandshakeHandler handler,
            byte[] message, byte[] signature, byte[] pskHint) {
        super(handler);
        this.message = message;
        int ka = handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
        // In TLS 1.2 the signature is prefixed by the hash and signature algorithm bytes
        if (((ka == 10)
                || (ka == 11)
                || (ka == 2)
                || (ka == 3)
                || (ka == 4))
                && (handler.getProtocolVersion().isTLS12())) {
            hashAlg = (int) (signature[0]);
            sigAlg = (int) (signature[1]);

            byte[] temp = new byte[signature.length - 2];
            System.arraycopy(signature, 2, temp, 0, (signature.length - 2));
            this.signature = temp;
        } else {
            this.signature = signature;
        }
        this.pskHint = pskHint;
    }

    /**
     * Reads the hint and then the three DH vectors, each capped at
     * maxServerKeyExchangeComponentLength; a null read of p, g or y becomes an IOException. Bytes
     * after the DH block are not read here, so signature is left unset.
     */
    public MessageServerKeyExchangeDHPSK(HandshakeHandler handler,
            ByteArrayInputStream in) throws IOException {
        super(handler);

        byte[] pbytes = null;
        byte[] qbytes = null;
        byte[] ybytes = null;

        /**
         * SERVER KEY EXCHANGE BODY FORMAT: opaque psk_identity_hint<0..2^16-1>;
         * u_int16 pLen; opaque p[pLen]; u_int16 gLen; opaque g[gLen];
         * u_int16 dhYsLen; opaque dhYs[dhYsLen];
         **/
        this.pskHint = Util.readBytesLength16(in,
                maxServerKeyExchangeComponentLength);

        pbytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (pbytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        // qbytes holds the generator g.
        qbytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (qbytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        ybytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (ybytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        // Signum 1 makes each value an unsigned magnitude regardless of its top bit.
        this.p = new BigInteger(1, pbytes);
        this.g = new BigInteger(1, qbytes);
        this.y = new BigInteger(1, ybytes);

        // Message
        in.reset();
        // Skip the length-16 PSK identity hint so the message holds only the DH block.
        in.skip(2 + (pskHint == null ? 0 : pskHint.length));
        // With an empty hint the skip is 2 bytes; the 6 extra bytes are the DH vectors' length
        // prefixes, so p of 256, g of 1 and y of 256 give 519 bytes.
        message = new byte[pbytes.length + qbytes.length + ybytes.length + 6];
        Util.readFully(message, in);

        /**
         * Create the DH public key and parameters.
         **/
        this.key = new DHPublicKeyImpl(this.y, this.p, this.g);
        // The bit size comes from the encoded length of p, so 256 bytes give 2048.
        this.params = new DHParameters(this.p, this.g, pbytes.length * 8);
    }

    /**
     * Init the buffer.
     */
    public void initMessage() {
        try {
            // A null hint is replaced with an empty array, so it is written as two zero length
            // bytes, and getPSKHint returns that empty array afterwards.
            if (pskHint == null) {
                pskHint = new byte[0];
            }
            this.initBuffer(message.length + this.signature.length + 2
                    + this.pskHint.length + 2);

            // The layout is the 2-byte hint length and hint, the DH block, the two algorithm bytes
            // when present, then the 2-byte signature length and signature; unlike the DH-only
            // message, the signature field is written even when empty.
            Util.writeBytesLength16(this.pskHint, buffer);
            buffer.write(message);

            /**
             * Dump the server kex signature in the handshake message.
             **/
            ByteArrayOutputStream skesig = new ByteArrayOutputStream();
            if (hashAlg != -1) {
                buffer.write((byte) hashAlg);
                buffer.write((byte) sigAlg);
            }
            Util.writeBytesLength16(this.signature, skesig);
            buffer.write(skesig.toByteArray());
        } catch (IOException e) {
            // IOExceptions are logged, not rethrown.
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    //
    // Access to the private data.
    //

    public BigInteger getP() {
        return p;
    }

    public BigInteger getG() {
        return g;
    }

    public BigInteger getY() {
        return y;
    }

    public DHPublicKeyImpl getDHPublicKey() {
        return key;
    }

    public DHParameters getDHParameters() {
        return params;
    }

    public byte[] getDHMessage() {
        return message;
    }

    public byte[] getSignature() {
        // Restores the algorithm-prefixed form that the byte[] constructor accepts.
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

    /**
     * Returns null for a message built with a null hint until initMessage replaces it with an
     * empty array.
     */
    public byte[] getPSKHint() {
        return this.pskHint;
    }

    public int getHandshakeType() {
        return 12;
    }

    //
    // Debug
    //

    public void dump(PrintStream out) {
        // - Message type
        if (verboseLevel >= 1) {
            out.println("  SERVER KEY EXCHANGE");
        }
        // The hint heading prints at level 2 and its bytes at level 3, before the DH values.
        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            // This is the only extra field in this class.
            out.println("    PSK Identity Hint:");
            if (highVerbose) {
                if (pskHint != null) {
                    MessageDumpUtil.dumpHex(pskHint, out, "      ");
                } else {
                    out.println("      NULL");
                }
            }

            out.println("    DH Algorithm");
            if (highVerbose) {
                if (p != null) {
                    out.println("      DH Parameters p: ");
                    MessageDumpUtil.dumpHex(p.toByteArray(), out, "        ");
                }
                if (g != null) {
                    out.println("      DH Parameters g: ");
                    MessageDumpUtil.dumpHex(g.toByteArray(), out, "        ");
                }
                if (y != null) {
                    out.println("      DH Parameters y: ");
                    MessageDumpUtil.dumpHex(y.toByteArray(), out, "        ");
                }
                // p, g and y are set only when parsing, so a built message dumps its raw block
                // instead.
                if (p == null && g == null && y == null && message != null) {
                    out.println("      DH message: ");
                    MessageDumpUtil.dumpHex(message, out, "        ");
                }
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
                if (signature != null) {
                    MessageDumpUtil.dumpHex(signature, out, "        ");
                } else {
                    out.println("        NULL");
                }
            }
        }
    }
}
