package com.zalmerix.tls.provider;

/**
 * Pad bytes of the SSL 3.0 MAC and finished hashes, and the ASCII labels of the TLS key
 * derivation (RFC 2246 section 6.3, export key labels of section 6.3 too).
 */
public interface SslPads {

    /** SSL3 inner pad for MD5: 48 bytes of 0x36. */
    public static final byte[] MD5_PAD1 = Pads.fill((byte) 0x36, 48);
    /** SSL3 outer pad for MD5: 48 bytes of 0x5c. */
    public static final byte[] MD5_PAD2 = Pads.fill((byte) 0x5c, 48);
    /** SSL3 inner pad for SHA-1: 40 bytes of 0x36. */
    public static final byte[] SHA_PAD1 = Pads.fill((byte) 0x36, 40);
    /** SSL3 outer pad for SHA-1: 40 bytes of 0x5c. */
    public static final byte[] SHA_PAD2 = Pads.fill((byte) 0x5c, 40);

    public static final byte[] KEY_EXPANSION_LABEL = Pads.ascii("key expansion");
    public static final byte[] CLIENT_WRITE_KEY_LABEL = Pads.ascii("client write key");
    public static final byte[] SERVER_WRITE_KEY_LABEL = Pads.ascii("server write key");
    public static final byte[] IV_BLOCK_LABEL = Pads.ascii("IV block");

    public static final byte[] MasterSecretLabel = Pads.ascii("master secret");
    public static final byte[] ClientFinished = Pads.ascii("client finished");
    public static final byte[] ServerFinished = Pads.ascii("server finished");
    /** SSL3 Finished sender codes (RFC 6101 section 5.6.9): "CLNT" and "SRVR". */
    public static final byte[] ClientSender = {0x43, 0x4C, 0x4E, 0x54};
    public static final byte[] ServerSender = {0x53, 0x52, 0x56, 0x52};
    /** The names the handshake uses for the SSL3 pads. */
    public static final byte[] Md5Pad1 = MD5_PAD1;
    public static final byte[] Md5Pad2 = MD5_PAD2;
    public static final byte[] ShaPad1 = SHA_PAD1;
    public static final byte[] ShaPad2 = SHA_PAD2;

    /** Builds the constants above. */
    final class Pads {
        private Pads() {
        }

        static byte[] fill(byte b, int n) {
            byte[] r = new byte[n];
            java.util.Arrays.fill(r, b);
            return r;
        }

        static byte[] ascii(String s) {
            return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        }
    }
}
