/*
 * Holds one public key for a handshake message and converts it to and from its wire form. The
 * InputStream constructor reads a length byte; when that byte is zero it reads a second length
 * byte. It then turns that many raw bytes into a key through the EC TLSKeyFactory. build() writes
 * the key back as an 8-bit length vector. For EcPublicKeyWrapper keys it picks the point format
 * from system properties, and for X.509-format keys it strips the SubjectPublicKeyInfo wrapper
 * first.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.record.EncodingUtil;
import com.zalmerix.tls.provider.TLSKeyFactory;
import com.zalmerix.tls.provider.keyinterfaces.ProviderPublicKey;
import com.zalmerix.tls.provider.keys.EcPublicKeyWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

final class KeyExchangeMessage2 extends HandshakeMessage {
    /**
     * A null key means an empty message body, and build() then writes a header of length 0.
     */
    private ProviderPublicKey pubKey = null;
    /**
     * Read only when the GuessPointCompression property is "yes"; otherwise UsePointCompression
     * decides the format.
     */
    private boolean compressed = false;

    /**
     * @param pk the public key
     * @param compress true if the point is to be compressed when point
     *        compression is guessed
     */
    KeyExchangeMessage2(ProviderPublicKey pk, boolean compress) {
        pubKey =  pk;
        compressed = compress;
    }

    KeyExchangeMessage2() {
        pubKey =  null;
    }

    KeyExchangeMessage2(InputStream is) throws IOException  {
        try {
            TLSKeyFactory kf = TLSKeyFactory.getInstance("EC");
            // Worked cases: bytes 00 41 read a second length of 65 and then 65 key bytes; 00 00
            // leave the key null; a first byte of 41 reads 65 key bytes at once.
            int keyLen = EncodingUtil.readUint8(is);
            if (keyLen == 0) {                
                keyLen = EncodingUtil.readUint8(is);
                if (keyLen > 0) {
                    this.pubKey = (ProviderPublicKey)kf.generatePublic(
                        EncodingUtil.readFixedBytes(is, keyLen), "RAW");
                } else {
                    this.pubKey = null;
                }
            } else {
                if (keyLen > 0) {
                    this.pubKey = (ProviderPublicKey)kf.generatePublic(
                        EncodingUtil.readFixedBytes(is, keyLen), "RAW");
                } else {
                    this.pubKey = null;
                }                
            }
        } catch (NoSuchAlgorithmException na) {
            // A missing EC factory reaches callers as an IOException that carries only the
            // original message.
            throw new IOException(na.getMessage());
        }
    }

    public ProviderPublicKey getKey() {
        return pubKey;
    }
    
    @Override
    void build() {
        if (pubKey != null) {
            byte[] outBytes; 
            // Only EcPublicKeyWrapper lets the point format be chosen; any other key is written
            // with its default encoding.
            if (pubKey instanceof EcPublicKeyWrapper) {
                String usePtC = System.getProperty("UsePointCompression");
                //point format: 2 compressed, 4 uncompressed
                int ptc;
                // GuessPointCompression takes precedence, so with it set to "yes" and compressed
                // false the format is 4 even when UsePointCompression is "yes".
                if ("yes".equalsIgnoreCase(System.getProperty("GuessPointCompression"))) {
                    ptc = compressed ?
                            2 : 4;
                } else {
                    ptc = "yes".equalsIgnoreCase(usePtC) ?
                         2 : 4;
                }
                outBytes = ((EcPublicKeyWrapper)pubKey).getEncodedWithFormat(ptc);                   
            } else {
                outBytes = pubKey.getEncoded();
            } 
            try {
                int len = outBytes.length;
                byte[] keyBytes;
                // An X.509 encoding is a SubjectPublicKeyInfo, so only its inner key bytes are
                // written, and len is reset to their size.
                if (pubKey.getFormat().equals("X.509")) {
                    keyBytes = encodeX509(outBytes);
                    len = keyBytes.length;
                } else {
                    keyBytes = outBytes;
                }
                // The header must be set up before the vector is written into buffer, and its
                // length comes from keyBytes.
                initBufferWithHeader(len);
                EncodingUtil.writeVector8(keyBytes, buffer);
            } catch (IOException e) {
            } catch (ASN1ParsingException al) {
                //wrong format; unknown public key...nothing is written
                al.getMessage();
            }            
        } else {
            initBufferWithHeader(0);
        }
    }

    /**
     * Decodes the DER SubjectPublicKeyInfo and returns its key field; malformed input throws
     * ASN1ParsingException, which build() catches before any header is written.
     */
    private byte[] encodeX509(byte[] certData) throws ASN1ParsingException {
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.decode(certData);
        return spki.getKey();
    }
    
    /*
     * returns the type of the message;
     */
    int getType() {
        return 16;
    }
    
}
