/*
 * Integer constants that HandshakeState implements, so its subclasses can use them unqualified.
 */
package com.zalmerix.tls.handshake;

public interface TlsConstants {
    int DEFAULT_BLOCK_SIZE = 16;
    int HASH_LENGTH = 16;
    int MAC_LENGTH = 16;
    int MIN_VERSION = 1;
    int MAX_VERSION = 1;
    int MAX_FRAGMENT = 256;
    int KEY_LENGTH = 16;
    int SESSION_ID_LENGTH = 64;
    int MAX_RECORD_LENGTH = 32767;
    int MAX_HANDSHAKE_LENGTH = 16383;
}
