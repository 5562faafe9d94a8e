package com.zalmerix.jsse.provider.jdk1_5;

import com.zalmerix.jsse.jdk1_5.ZalmerixSSLEngine;
import com.zalmerix.jsse.jdk1_5.JSSEKeyManagerWrapper_jdk15;
import com.zalmerix.jsse.jdk1_5.JSSETrustManagerWrapper_jdk15;
import com.zalmerix.jsse.provider.ZalmerixSSLContextSpiBase;
import com.zalmerix.net.ssl.impl.SSLSessionContextImpl;

import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSLContext extension.
 */
public class ZalmerixSSLContextSpi_jdk15 extends SSLContextSpi {

    /**
     * All work is delegated to this base object. The field is package-visible, so subclasses such
     * as TLS11_TLS11ContextSpi_jdk15 reach its TLS system directly.
     */
    ZalmerixSSLContextSpiBase SSLContextSpiBase;
    
	/**
	 * Each subclass fixes the protocol string, which is passed on unchanged.
	 */
	public ZalmerixSSLContextSpi_jdk15(String protocol) {
        SSLContextSpiBase = new ZalmerixSSLContextSpiBase(protocol);
	}
    
   /**
     * Initializes this context. 
     * This will be called internally by the JSSE to initialize the SSLContext implementation and is not normally called by an application.
     * @param km The key management info used by this implementation, or null if none.
     * @param tm Instances of TrustManager used by this implementation, or null if none.
     * @param sr The source of randomness for this generator, or null if none.
     * @exception KeyManagementException If this operation fails.
     */
    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr)
    	throws KeyManagementException
    {
        // The JSSE key and trust manager arrays are wrapped for the base. Null arrays reach the
        // wrappers as given.
        SSLContextSpiBase.engineInitOld(new JSSEKeyManagerWrapper_jdk15(km), new JSSETrustManagerWrapper_jdk15(tm), sr);
    }

    /**
     * Returns a SocketFactory object from this context which can be used to create SSLSockets.
     * @return A factory for creating SSLSockets.
     */
     protected SSLSocketFactory engineGetSocketFactory(){
        return SSLContextSpiBase.engineGetSocketFactory();
    }
    
    
     /**
      * Returns a ServerSocketFactory object from this context, which can be used to create a ServerSocket.
      * @return A factory for creating SSLServerSockets.
      */
    protected SSLServerSocketFactory engineGetServerSocketFactory() {
        return SSLContextSpiBase.engineGetServerSocketFactory();
    }

     /**
      * Creates a new SSLEngine using the current context.
      * @return New SSLEngine.
      */
    protected SSLEngine engineCreateSSLEngine() {
        // Every engine made from this context shares the same TLS system.
        return new ZalmerixSSLEngine( SSLContextSpiBase.getTLSSystem() );
    }

     /**
      * Creates a new SSLEngine using the current context and host the SSLEngine is being created on and the port number.
      * @param host The name of the host to create a Zalmerix SSLEncine for.
      * @param port The port to create a Zalmerix SSLEngine for.
      * @return New SSLEngine.
      */
    protected SSLEngine engineCreateSSLEngine(String host, int port) {
        // host and port go to the engine as given; no check is made here.
        return new ZalmerixSSLEngine( SSLContextSpiBase.getTLSSystem(), host, port );
    }    
    /**
     * Returns the server SSLSessionContext.
     * @return server SSLSessionContext.
     */
    protected SSLSessionContext engineGetServerSessionContext() {
        // A new wrapper is built on each call. The server and client contexts both wrap the same
        // session database from the base.
        return new SSLSessionContextImpl(SSLContextSpiBase.getSessionDB());
    }

    /**
     * Returns the client SSLSessionContext.
     * @return client SSLSessionContex.
     */
    protected SSLSessionContext engineGetClientSessionContext() {
        return new SSLSessionContextImpl(SSLContextSpiBase.getSessionDB());
    }
}
