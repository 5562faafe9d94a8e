package javax.net.ssl.impl;

import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

/**
 * The SSL server socket Object used for accepting
 * secure connections returning a SSL socket.
 *
 * <br> <br>This server socket only implements from <code>javax.net.ssl.SSLServerSocket</code>.
*/
public final class SSLServerSocketImpl extends SSLServerSocket {
        
        /**
         * The engine used to manage this serverSocket
         */
         TLSSystem system;
         
         /**
          * These three values are applied to each socket at accept time. Changing them affects
          * only sockets accepted afterwards, never ones already returned.
          */
         boolean useClientMode = false;
         boolean enableSessionCreation = true;
         boolean needClientAuth = false;
    

        /**
         * Creates an SSL server socket that
         * is bound to a specified port, with a default backlog.
         *
         * @param system The system to use for establishing
         * these connections.
         * @param port The port to bind to.
         *
         * @exception IOException There was an error binding
         *  to the port.
         */
     SSLServerSocketImpl (TLSSystem system, int port)
     throws IOException
     {
         // Binds the port at once. The TLS system is only needed later, when connections are
         // accepted.
         super( port );
         this.system = system;
     }

        /**
      * Creates an SSL server socket that is 
      * bound to a specified port, with a specified backlog.
      *
      * @param system The system to use for establishing
      * these connections.
      * @param port The port to bind to.
      * @param backlog Length of the queue desired.
      *
      * @exception IOException There was an error binding
      * to the port.
      */
     SSLServerSocketImpl (TLSSystem system, int port, int backlog)
     throws IOException
     {
             super( port, backlog );
             this.system = system;
     }

   /**
     * The constructor is similar to the two arg constructor except 
     * the valid addresses for accepting socket connections is 
     * restricted to a single local address.
     *
     * @param system The system to use for establishing 
     * these connections.
     * @param port The port to bind to.
     * @param backlog Length of the queue desired.
     * @param bindAddress Address valid for accepted connections.
     *
     * @exception IOException There was an error binding
     *  to the port.
     */
    SSLServerSocketImpl (TLSSystem system,
                          int port,
                          int backlog,
                          InetAddress bindAddress)
        throws IOException
        {
            super( port, backlog, bindAddress );
            this.system = system;
        }


   /**
     * Sets/Resets a prioritized list of protocols for 
     * use on this connection.
     *
     * @param list String[] of protocols to use.
     *
     * @exception UnsupportedOperationException
     *  This is an Exception not traditionally defined in
     *  <code>javax.net.ssl</code>  Since we do not support this 
     *  feature we are our own Exception. 
     */
     public void setEnabledProtocols(String list[]) {
         // Always throws at this level. Protocols can be set on each accepted socket, which passes
         // them to its connection.
         throw new UnsupportedOperationException(new StringBuffer().
             append(getClass().getName()).append(".setEnabledProtocols" + 
             "(String[])").toString());
     }

   /**
     * Will return a list of the protocols enabled on 
     * this connection.
     *
     * @return String[] list of enabled protocols
     *
     * @exception UnsupportedOperationException
     *  This is an Exception not traditionally defined in
     *  <code>javax.net.ssl</code>  Since we do not support this 
     *  feature we are our own Exception. 
     *
     * @see #getSupportedProtocols
     * @see #setEnabledProtocols
     */
     public String[] getEnabledProtocols()
     {
         throw new UnsupportedOperationException(new StringBuffer().
             append(getClass().getName()).append(".getEnabledProtocols" + 
             "()").toString());
     }

   /**
     * Describes which protocols this socket supports.
     *
     * @return String[] list of supported protocols.
     *
     * @exception UnsupportedOperationException
     *  This is an Exception not traditionally defined in
     *  <code>javax.net.ssl</code>  Since we do not support this 
     *  feature we are our own Exception. 
     *
     * @see #getEnabledProtocols
     */
     public String[] getSupportedProtocols()
    {
        throw new UnsupportedOperationException(new StringBuffer().
            append(getClass().getName()).append(".getSupportedProtocols()").
            toString());
    }

   /**
     * Returns a boolean indicating whether the server
     * wants client authentication.
     *
     * @return boolean of the want authentication flag.
     *
     * @exception UnsupportedOperationException
     *  This is an Exception not traditionally defined in
     *  <code>javax.net.ssl</code>  Since we do not support this 
     *  feature we are our own Exception. 
     *
     *  @see #setWantClientAuth
     */
     public boolean getWantClientAuth() {
         throw new UnsupportedOperationException(new StringBuffer().
             append(getClass().getName()).append(".getWantClientAuth()").
             toString());
     }


    /**
      * Controls whether the server wants client authentication;
      * If enabled, server mode sockets of the connection will
      * request but not require that a client present an authentication
      * certificate chain.
      *
      * @param flag boolean indicating if server wants client authentication.
      *
      * @see #getWantClientAuth
      *
      * @exception UnsupportedOperationException
      *  This is an Exception not traditionally defined in
      *  <code>javax.net.ssl</code>  Since we do not support this
      *  feature we are our own Exception.
      */
      public void setWantClientAuth(boolean flag) {
          throw new UnsupportedOperationException(new StringBuffer().
              append(getClass().getName()).append(".setWantClientAuth" + 
              "(boolean)").toString());
      }
      
   /**
     * Controls which particular cipher suites are enabled
     * for use on connections created from this connection.
     *
     * @param suites list of the suites to enable.
     *
     * @see #getEnabledCipherSuites()
     * @see #getSupportedCipherSuites()
     */
     public void setEnabledCipherSuites( String suites[] )
     {
        // The suites go to the shared TLSSystem rather than being kept here. Every connection that
        // system creates later is affected, not only sockets from this server.
        system.setEnabledCipherSuites( suites);
     }
     
     
    /**
     * Controls whether the sockets that are created from this
     * connection use client mode.
     *
     * @param flag boolean to indicate if accepted sockets use client mode.
     */
    public void setUseClientMode( boolean flag )
    {
        // Only recorded here; it takes effect when resetConnection runs in accept().
        useClientMode = flag;
    }

    /**
      * Controls whether the server requires client authentication
      * of the sockets that are created from this connection.
      *
      * @param need boolean to indicate if client authentication is needed.
      */
    public void setNeedClientAuth( boolean need )
    {
    // Only recorded; it is copied onto each accepted socket after its connection exists.
    needClientAuth = need;
    }
    
    /**
     * Controls whether new SSL sessions may be established by the
     * sockets that are created from this connection.
     *
     * @param flag boolean which indicates if we should allow new session to be created.
     */
    public void setEnableSessionCreation( boolean flag )
    {
        // Only recorded; it is copied onto each accepted socket after its connection exists.
        enableSessionCreation = flag;
    }
    
     public Socket accept() throws IOException {
         // The one-argument constructor leaves the socket unconnected and without a TLS
         // connection.
         SSLSocketImpl impl = new SSLSocketImpl(system);
         // Connects the new socket to the incoming peer. This must come first because
         // resetConnection reads the peer address and the raw streams.
         implAccept(impl);
         // The default false gives a server-role connection. True makes the accepted socket act as
         // the TLS client.
         impl.resetConnection(useClientMode);
         // These setters write to the connection, which is null until resetConnection above has
         // run, so they must follow it.
         impl.setEnableSessionCreation(enableSessionCreation);
         impl.setNeedClientAuth(needClientAuth);
         return impl;
     }




  /**
   * Returns the list of cipher suites supported by this
   * implementation.
   *
   * @return String[] list of supported cipher suites.
   *
   * @see #getEnabledCipherSuites
  */
  public String[] getSupportedCipherSuites () {
      return TLSSystem.getSupportedCipherSuites();
  }


  /**
   * Returns an array of the names of the SSL cipher suites
   * which are currently enabled for use.
   *
   * @return String[] list of cipher suites which are enabled for use.
   *
   * @see #getSupportedCipherSuites
   * @see #setEnabledCipherSuites
   */
   public String[] getEnabledCipherSuites ()
   {
       // Read back from the shared system rather than from a copy kept in this object.
       return system.getAuthenticatedEnabledCipherSuites();
   }

   /**
     * Returns boolean indicating if this accepted socket 
     * will use client mode.
     *
     * @return boolean indicating if we will use client mode.
     */
    public boolean getUseClientMode()
    {
        // Reports the value that future accepted sockets will get, not the state of any existing
        // connection.
        return useClientMode;
    }


   /**
     * Returns boolean indicating if this accepted socket
     * will require client authentication.
     *
     * @return boolean indicating if we require client authentication.
     */
     public boolean getNeedClientAuth()
     {
         return needClientAuth;
     }


   /**
     * Returns boolean indicating if server can create a new session 
     * with this accepted socket.
     *
     * @return boolean indicating if we can create a new session or not.
     */
     public boolean getEnableSessionCreation()
     {
         return enableSessionCreation;
     }

}
