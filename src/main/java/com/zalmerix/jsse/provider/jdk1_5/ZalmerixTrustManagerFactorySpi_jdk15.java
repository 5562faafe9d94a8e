/*
 * Builds the trust store for the provider's X509 trust managers from a JDK KeyStore, from the
 * system trust store, or from the provider's own factory parameters. engineInit must run before
 * engineGetTrustManagers, and each manager returned wraps the store built by the most recent init.
 */
package com.zalmerix.jsse.provider.jdk1_5;

import com.zalmerix.jsse.jdk1_5.X509TrustManagerImpl_jdk15;
import com.zalmerix.jsse.provider.ZalmerixTrustManagerFactorySpi;
import com.zalmerix.tls.interfaceimpl.TLSKeyStoreImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

public class ZalmerixTrustManagerFactorySpi_jdk15 extends TrustManagerFactorySpi {
    
    /** Zalmerix TLS KeyStore Implementation for Client and Server cert storage */
    private TLSKeyStoreImpl tlsKeyStore = null;
    
    protected void engineInit(KeyStore ks) throws KeyStoreException {
        // A fresh store is created first, so when no key store is available at all, init leaves an
        // empty store rather than keeping the previous one.
        tlsKeyStore = new TLSKeyStoreImpl();
        
        if(ks == null) {
            ks = ZalmerixTrustManagerFactorySpi.getSystemTrustStore();
        }
        
        if(ks == null) {
            return;
        }

        /*
         * Load only Trusted Certificate Entries
         * ToDo: This implementation loads KeyEntry's as Trusted
         * entries as well.
         */
        String alias = null;
        for(Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
            alias = (String)e.nextElement();

            // Because && binds tighter than ||, an alias qualifies if it is a certificate entry,
            // or if it is a key entry with a non-null certificate; in either case its certificate
            // is stored as a trusted entry.
            if(ks.isCertificateEntry(alias) || ks.isKeyEntry(alias) && ks.getCertificate(alias) != null) {
                tlsKeyStore.setCertificateEntry(alias, ks.getCertificate(alias));
            }
        }
    }

    protected TrustManager[] engineGetTrustManagers() {
        return new X509TrustManager[]{ new X509TrustManagerImpl_jdk15(tlsKeyStore) };
    }

    protected void engineInit(ManagerFactoryParameters mfp)
    throws InvalidAlgorithmParameterException {
        if( mfp instanceof ZalmerixManagerFactoryParameters ) {
            // The store inside the parameters must be a TLSKeyStoreImpl for this cast to succeed.
            tlsKeyStore = new TLSKeyStoreImpl((TLSKeyStoreImpl)(((ZalmerixManagerFactoryParameters)mfp).getZalmerixKeyStore()));
        }
        else {
            throw new InvalidAlgorithmParameterException("Can not initialize the KeyManagerFactory.");
        }
    }
}
