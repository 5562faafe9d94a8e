/*
 * Builds the provider's key store from either a JDK KeyStore or the provider's own factory
 * parameters, then hands out X509 key managers over it. One of the init methods must run before
 * engineGetKeyManagers, which otherwise passes a null store and map. Each call to
 * engineGetKeyManagers returns a new manager sharing the same store and password map.
 */
package com.zalmerix.jsse.provider.jdk1_5;

import com.zalmerix.jsse.jdk1_5.X509KeyManagerImpl_jdk15;
import com.zalmerix.tls.interfaceimpl.TLSKeyStoreImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

public class ZalmerixKeyManagerFactorySpi_jdk15 extends KeyManagerFactorySpi {
    
    /** Zalmerix TLS KeyStore Implementation for Client and Server cert storage */
    private TLSKeyStoreImpl tlsKeyStore = null;
    
    /** Passwords of the key entries, by alias */
    private Map pwdMap = null;

    protected void engineInit(KeyStore ks, char[] password) 
    throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        tlsKeyStore = new TLSKeyStoreImpl();
        // The map is sized by the source's entry count, and every key alias is mapped to the
        // single password given to init.
        pwdMap = new HashMap(ks.size());

        String alias = null;
        for(Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
            alias = (String)e.nextElement();

            if( ks.isCertificateEntry(alias) ) {
                tlsKeyStore.setCertificateEntry(alias, ks.getCertificate(alias));
            }
            else if( ks.isKeyEntry(alias) ) {
                tlsKeyStore.setKeyEntry(alias, ks.getKey(alias, password), password, ks.getCertificateChain(alias));
                pwdMap.put(alias, password);
            }
        }

        // Any mismatch between the source's entry count and the copy's size fails the whole init
        // with a KeyStoreException.
        if( ks.size() != tlsKeyStore.size() ) {
            throw new KeyStoreException("An error occured while initializing the KeyManagerFactory.");
        }
    }

    protected KeyManager[] engineGetKeyManagers() {
        return new X509KeyManager[]{ new X509KeyManagerImpl_jdk15(tlsKeyStore, pwdMap) };
    }

    protected void engineInit(ManagerFactoryParameters mfp)
    throws InvalidAlgorithmParameterException {
        // Only the provider's own parameter type is accepted; its store must be a TLSKeyStoreImpl
        // for the cast to succeed, and its password map is copied into a new HashMap.
        if( mfp instanceof ZalmerixManagerFactoryParameters ) {
            ZalmerixManagerFactoryParameters params = (ZalmerixManagerFactoryParameters)mfp;
            tlsKeyStore = new TLSKeyStoreImpl((TLSKeyStoreImpl)params.getZalmerixKeyStore());
            pwdMap = new HashMap(params.getPasswordMap());
        }
        else {
            throw new InvalidAlgorithmParameterException("Can not initialize the KeyManagerFactory.");
        }
    }
}
