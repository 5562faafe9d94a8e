package com.zalmerix.tls.provider.mac;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.md.ECCpresso_MD;
import com.zalmerix.tls.provider.spec.GenericKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** The record MACs as ProviderManager assembles them: the MAC, then its digest set on it. */
class HMACTest {

    private static Mac over(DigestMac mac, String hash) {
        mac.setUnderlyingObject(new ECCpresso_MD(hash));
        return mac;
    }

    @Test
    void hmacSha1OfRfc2202Case2() throws Exception {
        Mac mac = over(new HMAC(), "SHA-1");
        mac.init(new GenericKey("Jefe".getBytes(StandardCharsets.US_ASCII)));
        byte[] out = mac.doFinal("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(HexFormat.of().parseHex("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"), out);
        assertEquals("HmacSHA1", mac.getAlgorithm());
        // the next MAC with the same key starts afresh
        mac.update("what do ya want ".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(out, mac.doFinal("for nothing?".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void ssl3MacIsHashOfSecretPadsAndInnerHash() throws Exception {
        byte[] secret = new byte[20];
        Arrays.fill(secret, (byte) 7);
        byte[] data = "record".getBytes(StandardCharsets.US_ASCII);
        Mac mac = over(new SSL3RecordMac(), "SHA-1");
        mac.init(new GenericKey(secret));
        byte[] out = new byte[20];
        mac.update(data);
        mac.doFinal(out, 0);

        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] pad1 = new byte[40];
        byte[] pad2 = new byte[40];
        Arrays.fill(pad1, (byte) 0x36);
        Arrays.fill(pad2, (byte) 0x5c);
        sha.update(secret);
        sha.update(pad1);
        byte[] inner = sha.digest(data);
        sha.update(secret);
        sha.update(pad2);
        assertArrayEquals(sha.digest(inner), out);
    }

    @Test
    void ssl2MacIsHashOfSecretAndData() throws Exception {
        byte[] secret = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
        byte[] data = "record".getBytes(StandardCharsets.US_ASCII);
        Mac mac = over(new SSL2RecordMac(), "MD5");
        mac.init(new GenericKey(secret));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(secret);
        assertArrayEquals(md5.digest(data), mac.doFinal(data));
    }
}
