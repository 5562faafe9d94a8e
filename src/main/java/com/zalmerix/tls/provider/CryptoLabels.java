package com.zalmerix.tls.provider;

/**
 * Labels of the TLS PRF (RFC 2246 / 5246) and the SSL 3.0 finished senders and pads, as the
 * handshake and the key-block derivation use them.
 */
public interface CryptoLabels {

    public static final byte[] MASTER_SECRET = SslPads.Pads.ascii("master secret");
    public static final byte[] KEY_EXPANSION = SslPads.KEY_EXPANSION_LABEL;
    public static final byte[] CLIENT_WRITE_KEY = SslPads.CLIENT_WRITE_KEY_LABEL;
    public static final byte[] SERVER_WRITE_KEY = SslPads.SERVER_WRITE_KEY_LABEL;
    public static final byte[] IV_BLOCK = SslPads.IV_BLOCK_LABEL;
    public static final byte[] CLIENT_FINISHED = SslPads.Pads.ascii("client finished");
    public static final byte[] SERVER_FINISHED = SslPads.Pads.ascii("server finished");

    /** SSL 3.0 finished sender "CLNT". */
    public static final byte[] SSL3_CLIENT_FINISHED = { 0x43, 0x4C, 0x4E, 0x54 };
    /** SSL 3.0 finished sender "SRVR". */
    public static final byte[] SSL3_SERVER_FINISHED = { 0x53, 0x52, 0x56, 0x52 };

    public static final byte[] SSL3_IPAD_MD5 = SslPads.MD5_PAD1;
    public static final byte[] SSL3_OPAD_MD5 = SslPads.MD5_PAD2;
    public static final byte[] SSL3_IPAD_SHA = SslPads.SHA_PAD1;
    public static final byte[] SSL3_OPAD_SHA = SslPads.SHA_PAD2;
}
