package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * ServerKeyExchange (type 12) of the RSA export suites: a temporary RSA key (modulus and
 * exponent, each with a 16-bit length) and the server's signature over it.
 */
final class RsaServerKeyExchange extends HandshakeMessage {

    /** The modulus and exponent as sent, with their lengths: the signed block. */
    private byte[] keyBlock;

    /** The signature; as sent (with its length) when built here, without when read. */
    private byte[] signature;

    private BigInteger modulus;

    private BigInteger exponent;

    RsaServerKeyExchange(byte[] keyBlock, byte[] signature) {
        this.keyBlock = keyBlock;
        this.signature = signature;
    }

    RsaServerKeyExchange(InputStream in) throws IOException {
        byte[] mod = EncodingUtil.readVector16(in, maxBufferSize);
        byte[] exp = EncodingUtil.readVector16(in, maxBufferSize);
        signature = EncodingUtil.readVector16(in, maxSignatureLength);
        if (mod == null || exp == null || signature == null) {
            throw new IOException(Resources.getMessage("280"));
        }
        modulus = new BigInteger(1, mod);
        exponent = new BigInteger(1, exp);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        EncodingUtil.writeVector16(mod, block);
        EncodingUtil.writeVector16(exp, block);
        keyBlock = block.toByteArray();
    }

    void build() {
        initBufferWithHeader(keyBlock.length + signature.length);
        try {
            buffer.write(keyBlock);
            buffer.write(signature);
        } catch (IOException e) {
        }
    }

    byte[] getKeyBlock() {
        return keyBlock;
    }

    byte[] getKeySignature() {
        return signature;
    }

    RSAPublicKey getRsaPublicKey() throws IOException {
        try {
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    int getType() {
        return 12;
    }
}
