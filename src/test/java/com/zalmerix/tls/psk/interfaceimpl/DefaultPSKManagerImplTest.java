package com.zalmerix.tls.psk.interfaceimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.psk.PSK;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;

import org.junit.jupiter.api.Test;

class DefaultPSKManagerImplTest {

    private static ByteArrayInputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void loadedKeysAreFoundByIdentityAliasAndHint() throws Exception {
        DefaultPSKManagerImpl pm = new DefaultPSKManagerImpl();
        assertFalse(pm.isPSKEnabled());

        pm.loadFromStream(text("# test keys\n\n"
            + "client1:id-one:00112233445566778899aabbccddeeff:hint-one\n"
            + "  client2 : id-two : 0A0B0C \n"));

        assertTrue(pm.isPSKEnabled());
        PSK one = pm.getPSK(utf8("id-one"));
        assertArrayEquals(utf8("id-one"), one.getIdentifier());
        assertArrayEquals(utf8("hint-one"), one.getHint());
        assertArrayEquals(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd,
            (byte) 0xee, (byte) 0xff}, one.getKey());
        assertSame(one, pm.getPSKByAlias(utf8("client1")));
        assertSame(one, pm.getPSKByHint(utf8("hint-one")));

        PSK two = pm.getPSKByAlias(utf8("client2"));
        assertArrayEquals(utf8("id-two"), two.getIdentifier());
        assertNull(two.getHint());
        assertArrayEquals(new byte[] {0x0a, 0x0b, 0x0c}, two.getKey());

        assertNull(pm.getPSK(utf8("client1")));
        assertNull(pm.getPSKByAlias(null));
        assertNull(pm.getPSKByHint(new byte[0]));
    }

    @Test
    void aBadLineRejectsTheWholeStream() {
        DefaultPSKManagerImpl pm = new DefaultPSKManagerImpl();
        assertThrows(KeyManagementException.class,
            () -> pm.loadFromStream(text("a:id-a:0102\nb:id-b:not-hex\n")));
        assertThrows(KeyManagementException.class,
            () -> pm.loadFromStream(text("c:id-c\n")));
        assertThrows(KeyManagementException.class,
            () -> pm.loadFromStream(text("d:id-d:\n")));
        assertFalse(pm.isPSKEnabled());
        assertNull(pm.getPSK(utf8("id-a")));
    }
}
