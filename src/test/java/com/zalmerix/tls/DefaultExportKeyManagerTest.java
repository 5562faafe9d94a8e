package com.zalmerix.tls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

class DefaultExportKeyManagerTest {

    @Test
    void addedKeysServeTheirStrengthAndGeneratedOnesLiveForTheKeyLifetime() throws Exception {
        DefaultExportKeyManager km = new DefaultExportKeyManager();
        KeyPair added = km.generateRSAExportKey(1024, new SecureRandom());
        km.addExportKey("RSA", 1024, added);
        assertSame(added, km.getExportKey("RSA", 1024));

        KeyPair generated = km.getExportKey("RSA", 512);
        assertEquals(512, ((RSAPublicKey)generated.getPublic()).getModulus().bitLength());
        assertNotSame(generated, km.getExportKey("RSA", 512));

        km.setKeyLifetime(3600);
        assertSame(km.getExportKey("RSA", 512), km.getExportKey("RSA", 512));
        assertThrows(NoSuchAlgorithmException.class, () -> km.getExportKey("DSA", 512));
    }
}
