package com.zalmerix.security.cert.internal.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;

class PrincipalImplTest {

    @Test
    void aDerNameReadsBackAndComparesByEncoding() throws IOException {
        byte[] der = new X500Principal("CN=Test CA, O=Example").getEncoded();
        PrincipalImpl name = new PrincipalImpl(der);

        assertTrue(name.getName().contains("CN=Test CA"), name.getName());
        assertTrue(name.getName().contains("O=Example"), name.getName());
        assertArrayEquals(der, name.getEncoded());
        assertEquals(new PrincipalImpl(der), name);
        assertEquals(new PrincipalImpl(der).hashCode(), name.hashCode());
        assertEquals(name, new X500Principal(der));
        assertNotEquals(new PrincipalImpl(new X500Principal("CN=Other").getEncoded()), name);
        assertThrows(IOException.class, () -> new PrincipalImpl(new byte[] {0x02, 0x01, 0x05}));
    }
}
