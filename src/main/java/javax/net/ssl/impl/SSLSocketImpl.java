package javax.net.ssl.impl;

import com.zalmerix.io.InputSSLIOStream;
import com.zalmerix.io.OutputSSLIOStream;
import com.zalmerix.net.ssl.impl.SSLSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The SSL socket Object used for sending secure communications. 
 *
 * This socket only implements from <code>javax.net.ssl.SSLSocket</code>.
 *
*/
public final class SSLSocketImpl extends SSLSocket {
    
    private TLSSystem system;
    
    /**
     * Null for sockets made by the one-argument constructor until resetConnection runs. Apart from
     * close(), every method that delegates to it needs it set.
     */
    private TLSConnectionImpl connection = null;
    
    
    /**
     * Create an empty socket for future use.
     * Used by SSLServerSocketImpl.
     * @param system The TLSSystem to use for this 
     * connection
     */
    SSLSocketImpl( TLSSystem system) {
        // Unconnected and without a connection. accept() connects it and then calls
        // resetConnection.
        super();
        this.system = system;
    }
    
    /**
     * Client Constructor
     *
     * Creates an SSL connection to the
     * specified host and port.
     *
     * @param system The system to use for this connection,
     * cannot be null.
     * @param host The hostname to connect to.
     * @param port The port to connect to.
     *
     * @exception IOException thrown if there is an error
     * opening the socket.
     *
     * @exception UnknownHostException thrown if the host
     * is unknown to the system.
     */
     SSLSocketImpl( TLSSystem system,
                     String host,
                     int port )
     throws IOException, UnknownHostException
     {
         // The TCP connection is made in super before any TLS state exists. resetConnection then
         // layers a client connection over it.
         super( host, port );
         this.system = system;
         resetConnection(true);
     }


    /**
     * Client Constructor
     *
     * Creates an SSL connection to the
     * specified host and port.
     *
     * @param system The system to use for this connection,
     * cannot be null.
     * @param host The host address to connect to.
     * @param port The port to connect to.
     *
     * @exception IOException thrown if there is an error
     * opening the socket.
     *
     * @exception UnknownHostException thrown if the host
     * is unknown to the system.
     */
    SSLSocketImpl( TLSSystem system,
                     InetAddress host,
                     int port )
        throws IOException, UnknownHostException
        {
            super( host, port );
            this.system = system;
            resetConnection(true);
        }


    /**
     * Client Constructor
     *
     * Creates an SSL connection to the specified host
     * and port.  Binds to the supplied local address.
     *
     * @param system The system to use for this connection,
     * cannot be null.
     * @param host The hostname to connect to.
     * @param port The port to connect to.
     * @param localAddr The local address to bind to.
     * @param localPort The local port to bind to.
     *
     * @exception IOException thrown if there is an error
     * opening the socket.
     *
     * @exception UnknownHostException thrown if the host
     * is unknown to the system.
     */
    SSLSocketImpl( TLSSystem system,
                    String host,
                    int port,
                    InetAddress localAddr,
                    int localPort )
        throws IOException, UnknownHostException
        {
            super( host, port, localAddr, localPort );
            this.system = system;
            resetConnection(true);
        }
        
    

        /**
         * Client Constructor
         *
         * Creates an SSL connection to the specified host
         * and port.  Binds to the supplied local address.
         *
         * @param system The system to use for this connection,
         * cannot be null.
         * @param host The host address to connect to.
         * @param port The port to connect to.
         * @param localAddr The local address to bind to.
         * @param localPort The local port to bind to.
         *
         * @exception IOException thrown if there is an error
         * opening the socket.
         *
         * @exception UnknownHostException thrown if the host
         * is unknown to the system.
         */
         SSLSocketImpl( TLSSystem system,
                         InetAddress host,
                         int port,
                         InetAddress localAddr,
                         int localPort )
         throws IOException, UnknownHostException
         {
             super( host, port, localAddr, localPort );
             this.system = system;
             resetConnection(true);
         }



   /**
     * Sets/Resets a prioritized list of protocols for 
     * use on this connection.
     *
     * @param list String[] of protocols to use.
     */
     public void setEnabledProtocols(String list[]) {
	connection.setEnabledProtocols(list);
     }

   /**
     * Will return a list of the protocols enabled on 
     * this connection.
     *
     * @return String[] list of enabled protocols
     *
     * @see #getSupportedProtocols
     * @see #setEnabledProtocols
     */
     public String[] getEnabledProtocols()
     {
         return connection.getEnabledProtocols();
     }

   /**
     * Describes which protocols this socket supports.
     *
     * @return String[] list of supported protocols.
     *
     * @see #getEnabledProtocols
     */
     public String[] getSupportedProtocols()
    {
        return connection.getSupportedProtocols();
    }

    /**
     * Returns a boolean indicating whether the
     * connection wants client authentication.
     *
     * @return boolean of the want authentication flag.
     *
     * @return false: want-client-auth is not offered.
     *  @see #setWantClientAuth
    */
    public boolean getWantClientAuth() {
        // Want-client-auth is not offered, so it is never on; only need-client-auth is, through
        // setNeedClientAuth. The JDK reads this flag in getSSLParameters.
        return false;
    }


   /**
     * Controls whether the server wants client authentication;
     * If enabled, server mode sockets of the connection will
     * request but not require that a client present an authentication
     * certificate chain.
     *
     * @param flag boolean indicating if we want client authentication.
     *
     * @see #getWantClientAuth
     *
     * @exception UnsupportedOperationException
     *  This is an Exception not traditionally defined in
     *  <code>javax.net.ssl</code>  Since we do not support this 
     *  feature we are our own Exception. 
     */
    public void setWantClientAuth( boolean flag) {
        if (!flag) {
            return;
        }
        throw new UnsupportedOperationException(new StringBuffer().
            append(getClass().getName()).append(".setWantClientAuth" + 
            "(boolean)").toString());
    }

    
   /**
     * Controls which particular cipher suites are enabled
     * for use on this connection.
     *
     * @param suites list of the suites to enable.
     *
     * @see #getEnabledCipherSuites()
     * @see #getSupportedCipherSuites()
     */
     public void setEnabledCipherSuites( String suites[] )
     {
	connection.setEnabledCipherSuites(suites);
     }
        
    
   /**
     * Add a listener. The listener will be notified when
     * a SSL handshake in completed on this SSLSocket.
     *
     * @param listener The HandshakeCompletedListener to be added.
     *
     * @see #removeHandshakeCompletedListener
     * @see javax.net.ssl.HandshakeCompletedListener
     */
     public void addHandshakeCompletedListener (
	HandshakeCompletedListener listener) 
     {
	// A new wrapper is built per call. removeHandshakeCompletedListener builds another one, so
	// removal depends on how the connection matches wrappers.
	HandshakeListenerShunt shunt = new HandshakeListenerShunt(listener, this);
	connection.addHandshakeCompletedListener(shunt);
     }

   /**
     * Remove a listener.  This listener will no longer be notified
     * after handshakes on this SSLSocket.
     *
     * @param listener The HandshakeCompletedListener to be removed.
     *
     * @see #addHandshakeCompletedListener
     * @see javax.net.ssl.HandshakeCompletedListener
     */
     public void removeHandshakeCompletedListener (HandshakeCompletedListener listener)
     {
	 HandshakeListenerShunt shunt = new HandshakeListenerShunt(listener, this);
	connection.removeHandshakeCompletedListener(shunt);
     }

   /**
     * Starts handshaking on this connection.  Will not return
     * until handshake has completed or an error as occurred.
     *
     * @exception IOException  Thrown if an error has occurred during handshake
     */
    public void startHandshake () throws IOException
    {
	// After the first handshake this starts a new one, which goes on during later reads; the
	// first handshake is waited for until it finishes or fails.
	if (connection.isHandshakeComplete()) {
	    connection.startHandshake();
	}
	connection.completeHandshake();
    }

   /**
     * Sets whether the connection should use a local role
     * of SSL client or server.
     *
     * @param flag  Flag for starting in client or server mode.
     */
     public void setUseClientMode (boolean flag)
     {
	// Changes the role of the existing connection. It does not build a new one as resetConnection
	// does.
	connection.setClient(flag);
     }


   /**
     * Controls whether the connection requires client authentication;
     * If enabled, connections running in server mode will
     * not allow connecting clients to proceed without 
     * presenting an authentication certificate chain.
     *
     * @param need boolean indicating if connection requires client authentication.
     *
     * @see #getNeedClientAuth
     */
    public void setNeedClientAuth ( boolean need ) {
	connection.setNeedClientAuth(need);
    }



   /**
     * Controls whether new SSL sessions can be created.
     *
     * @param flag <code> boolean </code> indicating whether to allow new 
     *  session creation.
     */
     public void setEnableSessionCreation (
	boolean flag )
     {
	 connection.setEnableSessionCreation(flag);
     }


     /**
      * Creates a new client or server TLS connection over
      * this socket's streams.
      *
      * @param isClient true for a client connection, false for a server one.
      * @exception IOException if the streams cannot be obtained.
      */
     void resetConnection(boolean isClient) throws IOException {
         // Each call builds a new connection and overwrites the field.
         InputStream in;
         OutputStream out;
         in = super.getInputStream();
         out = super.getOutputStream();
         // Identifies the peer by address and port.
         String id = new StringBuffer().append(getInetAddress().
         getHostAddress()).append(":").append(getPort()).toString();

         // The peer key is the remote host address and port joined by a colon, so a peer on port
         // 443 gets an id ending in ":443".
         StringID serverID = new StringID(id);
         
         // Disables Nagle on the raw socket before any TLS traffic, so small writes such as
         // handshake records are not held back waiting for more data. This applies to both
         // client-built and accepted sockets.
         super.setTcpNoDelay(true);
         if (isClient) {
             connection = (TLSConnectionImpl)system.
             createClient(new InputSSLIOStream(in), new OutputSSLIOStream(out),
                 serverID);
         } else {
             connection = (TLSConnectionImpl)system.
             createServer(new InputSSLIOStream(in), new OutputSSLIOStream(out),
                 serverID);
         }
     }



   /**
     * Closes this connection.  This in turn will close the
     * underlying socket.
     *
     * @exception IOException thrown if there is an error trying
     * to close the socket.
     */
     public void close ()
     throws IOException
     {
        // Sockets that never reached resetConnection have no connection. The guard lets close()
        // still close the TCP socket.
        if (connection != null) {
            connection.close();
        }
        // Always closes the TCP socket too. Unlike the layered socket, there is no option to keep
        // it open.
        super.close();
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
        // Static, so the list is the same for every socket and does not depend on this connection.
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
	 return connection.getEnabledCipherSuites();
     }


   /**
     * Returns the SSLSession in use by this connection.
     *
     * @return SSLSession for this connection.
     */
     public SSLSession getSession ()
     {
         // Builds a new wrapper on every call, so two results for the same session are never the
         // same object.
         return new SSLSessionImpl((TLSSessionImpl)connection.getSession());
     }

        
  /**
     * Returns boolean indicating if this socket 
     * uses client mode.
     *
     * @return boolean indicating if we use client mode.
     */
     public boolean getUseClientMode()
     {
	 return connection.isClient();
     }



   /**
     * Returns boolean indicating if this socket
     * requires client authentication.
     *
     * @return boolean indicating if we require client authentication.
     */
     public boolean getNeedClientAuth()
     {
	return connection.getNeedClientAuth();
     }


   /**
     * Returns boolean indicating if a new session can be
     * created with this socket.
     *
     * @return boolean indicating if we can create a new session or not.
     */
     public boolean getEnableSessionCreation()
     {
	 return connection.getEnableSessionCreation();
     }



    /**
     * Returns an InputStream for this SSL connection.
     *
     * @return InputStream encrypted SSLSocket input stream.
     *
     * @exception IOException if an I/O error occurs.
     */
    public InputStream getInputStream ()
    throws IOException
    {
	// Returns the connection's stream. The raw TCP stream is reachable only through super and is
	// used by the connection itself.
	return connection.getInputStream();
    }


   /**
     * Returns an OutputStream for this SSL connection.
     *
     * @return OutputStream encrypted SSLSocket output stream.
     *
     * @exception IOException if an I/O error occurs.
     */
    public OutputStream getOutputStream ()
    throws IOException
    {
	return connection.getOutputStream();
    }




   /**
     * Description of this SSLSocketImpl.
     *
     * @return String value for this SSLSocketImpl
     */
     public String toString()
     {
	 StringBuffer buffer = new StringBuffer();
	 buffer.append(super.toString());
	 // Needs resetConnection to have run, since connection is null before then.
	 buffer.append(connection.toString());
         return buffer.toString();
     }

}
