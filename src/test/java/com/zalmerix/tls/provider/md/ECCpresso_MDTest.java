package com.zalmerix.tls.provider.md;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.tls.provider.MessageDigest;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class ECCpresso_MDTest {

    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    @Test
    void digestsOfAbc() {
        assertArrayEquals(hex("900150983cd24fb0d6963f7d28e17f72"), new ECCpresso_MD("MD5").digest(ABC));
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), new ECCpresso_MD("SHA-1").digest(ABC));
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
            new ECCpresso_MD("SHA-256").digest(ABC));
    }

    @Test
    void cloneCarriesStateAndIsLimited() throws Exception {
        ECCpresso_MD md = new ECCpresso_MD("SHA-1");
        md.update(ABC, 0, 1);
        MessageDigest copy = (MessageDigest) md.clone();
        md.update(ABC, 1, 2);
        copy.update(ABC, 1, 2);
        assertArrayEquals(md.digest(), copy.digest());
        // the SHA-2 digests are not clonable: ProviderManager then builds a CloneableHash
        assertThrows(CloneNotSupportedException.class, () -> new ECCpresso_MD("SHA-256").clone());
        assertEquals(32, new ECCpresso_MD("SHA-256").getDigestLength());
    }
}
