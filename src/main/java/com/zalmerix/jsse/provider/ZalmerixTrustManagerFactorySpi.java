package com.zalmerix.jsse.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Finds the trust store that a TrustManagerFactory initialised with no KeyStore uses: the one
 * named by javax.net.ssl.trustStore (with its type and password properties), else the Java
 * runtime's jssecacerts or cacerts.
 */
public class ZalmerixTrustManagerFactorySpi {

    public static KeyStore getSystemTrustStore() throws KeyStoreException {
        String name = System.getProperty("javax.net.ssl.trustStore");
        if (name == null) {
            String security = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator;
            name = new File(security + "jssecacerts").exists() ? security + "jssecacerts" : security + "cacerts";
        }
        if ("NONE".equals(name) || !new File(name).exists()) {
            return null;
        }
        String type = System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        KeyStore ks = KeyStore.getInstance(type);
        try (InputStream in = new FileInputStream(name)) {
            ks.load(in, password == null ? null : password.toCharArray());
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
        return ks;
    }
}
