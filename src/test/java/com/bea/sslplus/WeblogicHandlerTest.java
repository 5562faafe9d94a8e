package com.bea.sslplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.bea.utils.misc.LicenceFiles;
import com.bea.utils.misc.ProcessManager;

class WeblogicHandlerTest {

    @TempDir
    File dir;

    @Test
    void plainTextOpeningsAreRecognised() {
        assertEquals("HTTP", WeblogicHandler.matchPlainText('G', 'E', 'T'));
        assertEquals("HTTP", WeblogicHandler.matchPlainText('p', 'u', 't'));
        assertEquals("T3", WeblogicHandler.matchPlainText('t', '3', ' '));
        assertEquals("GIOP", WeblogicHandler.matchPlainText('G', 'I', 'O'));
        assertNull(WeblogicHandler.matchPlainText(0x16, 3, 1));
    }

    @Test
    void fragmentSizeIsClampedAndRemembered() {
        System.setProperty("weblogic.security.SSL.overrideFragmentSize", "100");
        try {
            assertEquals(512, WeblogicHandler.getOverrideSSLFragmentSize());
            System.setProperty("weblogic.security.SSL.overrideFragmentSize", "20000");
            assertEquals(512, WeblogicHandler.getOverrideSSLFragmentSize());
        } finally {
            System.clearProperty("weblogic.security.SSL.overrideFragmentSize");
        }
    }

    @Test
    void rsaExponentThreeIsRefused() {
        assertFalse(WeblogicHandler.isValidRSAPublicExponent(BigInteger.valueOf(3)));
        assertTrue(WeblogicHandler.isValidRSAPublicExponent(BigInteger.valueOf(65537)));
    }

    @Test
    void providersOnTheRefusalListsAreRefused() throws Exception {
        assertFalse(WeblogicHandler.isSupported(Mac.getInstance("HmacSHA256", "SunJCE")));
        assertTrue(WeblogicHandler.isSupported(MessageDigest.getInstance("SHA-256", "SUN")));
        assertFalse(WeblogicHandler.isSupportedCipher("BC"));
        assertFalse(WeblogicHandler.isSupportedCipher("SunPKCS11-NSS"));
        assertTrue(WeblogicHandler.isSupportedCipher("SunJCE"));
        assertFalse(WeblogicHandler.isSupported(KeyAgreement.getInstance("DH", "SunJCE"), "DH"));
        assertTrue(WeblogicHandler.isSupported(KeyAgreement.getInstance("ECDH", "SunEC"), "ECDH"));
    }

    @Test
    void licenceCheckRefusesWithoutAValidSignedLicence() throws Exception {
        RuntimeException e = assertThrows(RuntimeException.class, WeblogicHandler::checkLicense);
        assertEquals("Cannot find SSL license component for this Weblogic Platform release", e.getMessage());

        // a licence naming the component, but with a signature that does not verify
        ProcessManager.setNonDefaultFile(
                LicenceFiles.write(dir, LicenceFiles.group("WebLogic Platform", "8.1", "SSL/Domestic")));
        assertThrows(RuntimeException.class, WeblogicHandler::checkLicense);
    }
}
