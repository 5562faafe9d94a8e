package com.zalmerix.tls.record;

/**
 * A unit the record layer sends: its content type (20 change_cipher_spec, 21 alert,
 * 22 handshake, 23 application data; 0 for a message sent in an SSL 2.0 record) and its
 * encoded bytes.
 */
public interface Record {

    int getContentType();

    byte[] toBytes();
}
