/*
 * Models a Diffie-Hellman server key exchange handshake message that can be built for sending or
 * parsed on receipt. The byte[] constructor wraps an already encoded DH parameter block and its
 * signature. The stream constructor reads p, g and the public value y from a received body and
 * builds a DHPublicKeyImpl and DHParameters from them. Both paths keep the raw parameter block in
 * message and the bare signature in signature, moving any TLS 1.2 hash and signature algorithm
 * bytes into hashAlg and sigAlg. initMessage writes these back into the inherited buffer,
 * getSignature rejoins the algorithm bytes, and dump prints whichever fields are set.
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

public final class MessageServerKeyExchangeDH extends HandshakeMessage {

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
     * Under TLS 1.2, and only for the listed key agreement values, the incoming signature starts
     * with a hash byte and a signature byte, and these are stored apart from the signature proper;
     * for example a 258-byte input becomes hashAlg, sigAlg and a 256-byte signature.
     */
    public MessageServerKeyExchangeDH(HandshakeHandler handler,
            byte[] message, byte[] signature) {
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
            // The int cast sign-extends bytes above 0x7F, but initMessage and getSignature cast
            // back to byte, so the same octet is written out again.
            hashAlg = (int) (signature[0]);
            sigAlg = (int) (signature[1]);

            byte[] temp = new byte[signature.length - 2];
            System.arraycopy(signature, 2, temp, 0, (signature.length - 2));
            this.signature = temp;
        } else {
            // hashAlg and sigAlg stay -1 here, which initMessage and getSignature read as having
            // no algorithm prefix.
            this.signature = signature;
        }
    }

    /**
     * Parses a received body laid out as described below; each vector read is capped at
     * maxServerKeyExchangeComponentLength, and a null result becomes an IOException with a
     * localized message.
     */
    public MessageServerKeyExchangeDH(HandshakeHandler handler,
            ByteArrayInputStream in) throws IOException {
        super(handler);

        byte[] pbytes = null;
        byte[] qbytes = null;
        byte[] ybytes = null;

        /**
         * SERVER KEY EXCHANGE BODY FORMAT: u_int16 pLen; opaque
         * p[pLen]; u_int16 gLen; opaque g[gLen]; u_int16 dhYsLen;
         * opaque dhYs[dhYsLen];
         **/
        pbytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (pbytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        // qbytes holds the generator g, the second vector in the body.
        qbytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (qbytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        ybytes = Util.readBytesLength16(in, maxServerKeyExchangeComponentLength);
        if (ybytes == null) {
            throw new IOException(Resources.getMessage("280"));
        }

        // Signum 1 reads each byte array as an unsigned big-endian magnitude, so a leading byte
        // above 0x7F does not make the value negative.
        this.p = new BigInteger(1, pbytes);
        this.g = new BigInteger(1, qbytes);
        this.y = new BigInteger(1, ybytes);

        // Message
        in.reset();
        // The reset rewinds the stream to its mark so that the whole parameter block can be copied
        // raw; the extra 6 bytes are the three 2-byte length prefixes, so p of 256 bytes, g of 1
        // and y of 256 give 519 bytes.
        message = new byte[pbytes.length + qbytes.length + ybytes.length + 6];
        Util.readFully(message, in);

        // signature
        if (in.available() > 0) {
            // Any bytes left after the DH block are the signature, preceded by two algorithm bytes
            // under TLS 1.2 for the listed key agreement values; if nothing remains, signature
            // stays null.
            int ka = handler.getPendingCipherSuite().getKeyAgreementAlgorithm();
            if (((ka == 10)
                    || (ka == 11)
                    || (ka == 2)
                    || (ka == 3)
                    || (ka == 4))
                    && (handler.getProtocolVersion().isTLS12())) {
                hashAlg = (int) (Util.readBytes(in, 1)[0]);
                sigAlg = (int) (Util.readBytes(in, 1)[0]);
            }
            // Read the server kex signature from the handshake message.
            this.signature = Util.readBytesLength16(in,
                    maxServerKeyExchangeComponentLength);
            if (this.signature == null) {
                throw new IOException(Resources.getMessage("280"));
            }
        }

        /**
         * Create the DH public key and parameters.
         **/
        this.key = new DHPublicKeyImpl(this.y, this.p, this.g);
        // The key size in bits comes from the encoded length of p, so 256 bytes of p give 2048.
        this.params = new DHParameters(this.p, this.g, pbytes.length * 8);
    }

    /**
     * Init the buffer.
     */
    public void initMessage() {
        // With algorithm bytes the output is the block, the hash byte, the signature byte, then
        // the signature with a 2-byte length; without them the length-prefixed signature is
        // written only when non-empty, so an empty signature leaves just the DH block.
        try {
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
                if (this.signature.length > 0) {
                    ByteArrayOutputStream skesig = new ByteArrayOutputStream();
                    Util.writeBytesLength16(this.signature, skesig);
                    buffer.write(skesig.toByteArray());
                }
            }
        } catch (IOException e) {
            // Write failures are logged rather than thrown, so the buffer keeps whatever was
            // written before the failure.
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    //
    // Access to the private data.
    //

    public BigInteger getP() {
        return this.p;
    }

    public BigInteger getG() {
        return this.g;
    }

    public BigInteger getY() {
        return this.y;
    }

    public DHPublicKeyImpl getDHPublicKey() {
        return this.key;
    }

    public DHParameters getDHParameters() {
        return this.params;
    }

    public byte[] getDHMessage() {
        return this.message;
    }

    /**
     * Rebuilds the prefixed form by putting hashAlg and sigAlg back in front, which is the form
     * the byte[] constructor accepts and splits; for example a 256-byte signature is returned as
     * 258 bytes.
     */
    public byte[] getSignature() {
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
     * 12 is the TLS handshake type code for server_key_exchange.
     */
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
        // Level 1 prints only the header, level 2 adds the algorithm line, and level 3 adds the
        // values.
        boolean highVerbose = verboseLevel >= 3;
        // - Key Exchange Algorithm type
        if (verboseLevel >= 2) {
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
                // p, g and y are set only by the parsing constructor, so for a message built from
                // bytes the raw block is dumped instead.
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
