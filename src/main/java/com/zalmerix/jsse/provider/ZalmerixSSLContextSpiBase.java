package com.zalmerix.jsse.provider;

import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.impl.SSLServerSocketFactoryImpl;
import javax.net.ssl.impl.SSLSocketFactoryImpl;

/**
 * The part of an SSLContext that does not depend on the JDK's SPI types: one TLSSystem per
 * context, set to the context's protocol range, with the key and trust managers it is given.
 */
public class ZalmerixSSLContextSpiBase {

    private final TLSSystem tlsSystem;

    /**
     * @param protocol the protocol range, as ProtocolVersion reads it (e.g. "tls1-tls1.2").
     */
    public ZalmerixSSLContextSpiBase(String protocol) {
        tlsSystem = new TLSSystem();
        tlsSystem.setHelloProtocol(protocol);
    }

    public void engineInitOld(GenericKeyManager km, GenericTrustManager tm, SecureRandom sr)
        throws KeyManagementException {
        if (sr != null) {
            TLSSystem.setRandomNumberGenerator(sr);
        }
        tlsSystem.setTrustManager(tm);
        // setKeyManager rebuilds the suite lists after both managers are in place.
        tlsSystem.setKeyManager(km);
    }

    public SSLSocketFactory engineGetSocketFactory() {
        return new SSLSocketFactoryImpl(tlsSystem);
    }

    public SSLServerSocketFactory engineGetServerSocketFactory() {
        return new SSLServerSocketFactoryImpl(tlsSystem);
    }

    public TLSSystem getTLSSystem() {
        return tlsSystem;
    }

    public TLSSessionDB getSessionDB() {
        return tlsSystem.getSessionDB();
    }
}
