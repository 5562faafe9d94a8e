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
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The SSL socket Object used for sending secure communications
 * layered over an existing socket.
 *
 * This socket only implements from <code>javax.net.ssl.SSLSocket</code>.
 *
*/
public final class SSLLayeredSocket extends SSLSocket {
    
    /**
     * Holds the TLSSystem reference for this socket; the constructor below builds the connection
     * from its own system parameter.
     */
    private TLSSystem system;
    
    private Socket socket;
    
    private boolean autoClose;
    
    /**
     * Set once by the constructor. Every delegating method below expects it to be non-null.
     */
    public TLSConnectionImpl connection = null;
    
    /**
     * Wraps an already connected socket and always starts in the client role. The inherited
     * SSLSocket state is never connected; address, port, option and close calls all go to the
     * wrapped socket instead.
     */
    SSLLayeredSocket (Socket socket, TLSSystem system, String host, int port,
        boolean autoClose) throws IOException
    {
        // Kept so address queries, socket options and close() can reach the real transport.
        this.socket = socket;


        // Decides whether close() also closes the wrapped socket or leaves it open for the caller.
        this.autoClose = autoClose;
        
        InputStream in;
        OutputStream out;
        in = socket.getInputStream();
        out = socket.getOutputStream();

        // The peer key is the remote host address and port joined by a colon, so a peer on port
        // 443 gets an id ending in ":443".
        String id = new StringBuffer().append(socket.getInetAddress().
        getHostAddress()).append(":").append(socket.getPort()).
        toString();

        StringID serverID = new StringID(id);
        // Always a client connection at first. setUseClientMode can switch the role afterwards
        // through setClient.
        connection = (TLSConnectionImpl)system.
        createClient(new InputSSLIOStream(in), new OutputSSLIOStream(out),
            serverID);
    }
    
  /**
   * Set the enabled protocols.
   * @param protocols The names of the protocols to enable.
   * @see #getEnabledProtocols
   */
    public void setEnabledProtocols(String[] protocols) {
        connection.setEnabledProtocols(protocols);
    }

  /**
   * Return the list of protocol versions that are currently set
   * to be enabled on this connection.
   *
   * @return <code> String[] </code> of current protocols.
   * @see #setEnabledProtocols
   */
    public String[] getEnabledProtocols() {
        return connection.getEnabledProtocols();
    }

  /**
   * Return the protocols supported by this implementation. 
   * A subset of this list may be currently set to be 
   * enabled on this connection.
   *
   * @return <code> String[] </code> the list of supported protocols.
   */
    public String[] getSupportedProtocols() {
        return connection.getSupportedProtocols();
    }

  /**
   * Returns a boolean indicating whether the connection will request
   * client authentication.
   *
   * @return boolean of the want authentication flag.
   *
   * @return false: want-client-auth is not offered.
   * @see #setWantClientAuth
   */
    public boolean getWantClientAuth() {
        // Want-client-auth is not offered, so it is never on; only need-client-auth is, through
        // setNeedClientAuth. The JDK reads this flag in getSSLParameters.
        return false;
    }

  /**
   * Controls whether the connection wants client authentication;
   * If enabled, server mode sockets of the connection will
   * request but not require that a client present an authentication
   * certificate chain.
   *
   * @param wantClientAuth boolean indicating if connection wants client authentication.
   *
   * @exception UnsupportedOperationException
   *  This is an Exception not traditionally defined in
   *  <code>javax.net.ssl</code>  Since we do not support this 
   *  feature we are our own Exception. 
   * @see #getWantClientAuth
   */
   public void setWantClientAuth(boolean wantClientAuth) {
        if (!wantClientAuth) {
            return;
        }
        throw new UnsupportedOperationException(new StringBuffer().
            append(getClass().getName()).append(".setWantClientAuth" + 
            "(boolean)").toString());
    }

    /**
      * Returns the address of the remote peer to which the
      * underlying socket is connected.
      *
      * @return <code>InetAddress</code> of the peer.
      *
      * @see java.net.Socket#getInetAddress()
      */
       public InetAddress getInetAddress () {
           // Read from the wrapped socket because the inherited socket state is never connected.
           return socket.getInetAddress();
       }

    /**
      * Returns the local address to which the underlying
      * socket is bound.
      *
      * @return <code>InetAddress</code> object for local address.
      */
      public InetAddress getLocalAddress () {
          return socket.getLocalAddress();
      }


   /**
     * Get the port number to which this socket is connected.
     *
     * @return int of the port number.
     */
     public int getPort () {
       return socket.getPort();
     }

   /**
     * Get the local port number to which this socket is bound. 
     *
     * @return Local port number.
     */
     public int getLocalPort () {
         return socket.getLocalPort();
     }

    /**
      * Enable/Disable TCP_NODELAY (i.e. the Nagle Algorithm) on
      * the underlying socket.
      *
      * @param on boolean indicating enable or disable TCP_NODELAY.
      * @exception SocketException Thrown If there is an error
      * in the underlying protocol, such as an TCP error.
      * @see #getTcpNoDelay
      */
      public void setTcpNoDelay (boolean on) throws
      SocketException
      {
          // Applied to the wrapped socket, which carries the TLS records, so it affects every
          // write the connection makes.
          socket.setTcpNoDelay(on);
      }


   /**
     * Returns if TCP_NODELAY is enabled.
     *
     * @return boolean to indicate if TCP_NODELAY is enabled.
     * @exception SocketException if there is an
     * error in the underlying protocol, such as TCP error
     *
     * @see #setTcpNoDelay
     */
    public boolean getTcpNoDelay ()
    throws SocketException
    {
        return socket.getTcpNoDelay();
    }

   /**
     * Will enable or disable SO_LINGER on the underlying socket.
     *
     * @param on boolean indicating whether or not to enable SO_LINGER.
     * @param linger int number of seconds to timeout.
     *
     * @exception SocketException Thrown if there is an error
     * in the underlying protocol, such as a TCP error.
     *
     * @see #getSoLinger
     */
    public void setSoLinger (boolean on, int linger)
    throws SocketException
    {
        socket.setSoLinger(on, linger);
    }

   /**
     * Returns the current value of SO_LINGER for the underlying socket.
     *
     * @return int of the current SO_LINGER timeout value.
     * @exception SocketException Thrown if there is an error
     * in the underlying protocol, such as a TCP error.
     *
     * @see #setSoLinger
     */
    public int getSoLinger ()
    throws SocketException
    {
        return socket.getSoLinger();
    }


   /**
     * Sets SO_TIMEOUT, in milliseconds, on the underlying socket.
     *
     * @param timeout Amount of time in milliseconds to 
     * wait on blocking operation.
     *
     * @exception SocketException Thrown if there is an error
     * in the underlying protocol, such as a TCP error.
     */
      public synchronized void setSoTimeout (int timeout)
      throws SocketException
      {
          // Reads through the connection use the wrapped socket's stream, so this timeout also
          // limits blocking TLS reads. An expired wait raises SocketTimeoutException.
          socket.setSoTimeout(timeout);
      }

   /**
     * Returns the current timeout value in 
     * milliseconds for the underlying socket.
     *
     * @return int timeout value in milliseconds.
     * @exception SocketException Thrown if there is an error
     * in the underlying protocol such as a TCP error.
     *
     * @see #setSoTimeout
     */
     public synchronized int getSoTimeout ()
     throws SocketException
     {
         return socket.getSoTimeout();
     }



   /**
     * Closes this connection.  The underlying socket is
     * closed as well if auto close was requested.
     *
     * @exception IOException thrown if there is an error trying
     * to close the socket.
     */
     public void close ()
     throws IOException
     {
         // The connection is closed before the socket, so it can still use the socket's streams
         // while it shuts down.
         connection.close();
         // With autoClose false, the wrapped socket stays open and remains the caller's to close.
         if (autoClose) {
             socket.close();
         }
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
     * Controls which particular cipher suites are enabled
     * for use on this connection.
     *
     * @param suites list of the suites to enable.
     *
     * @see #getEnabledCipherSuites()
     * @see #getSupportedCipherSuites()
     */
     public void setEnabledCipherSuites( String suites[] ) {
         connection.setEnabledCipherSuites(suites);
     }


   /**
     * Returns the SSLSession in use by this connection.
     *
     * @return SSLSession for this connection.
     */
     public SSLSession getSession () {
         // Builds a new wrapper on every call, so two results for the same session are never the
         // same object.
         return new SSLSessionImpl((TLSSessionImpl)connection.getSession());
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
          HandshakeCompletedListener listener) {
         // Each call builds a new wrapper around the listener. The one built in
         // removeHandshakeCompletedListener is a different instance, so removal depends on how the
         // connection matches wrappers.
         HandshakeListenerShunt shunt = 
             new HandshakeListenerShunt(listener, this);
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
     public void removeHandshakeCompletedListener (HandshakeCompletedListener
         listener){
         HandshakeListenerShunt shunt = 
             new HandshakeListenerShunt(listener, this);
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
     * @param flag  Flag for starting in server (flag = false) or client (flag = true) mode.
     */
     public void setUseClientMode (boolean flag)
     {
         connection.setClient(flag);
     }

   /**
     * Returns boolean indicating if this connection
     * uses client mode.
     *
     * @return boolean indicating if we use client mode.
     */
     public boolean getUseClientMode ()
     {
         return connection.isClient();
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
     * Returns boolean indicating if this connection
     * requires client authentication.
     *
     * @return boolean indicating if we require client authentication.
     */
    public boolean getNeedClientAuth () {
      return connection.getNeedClientAuth();
    }



   /**
     * Controls whether new SSL sessions can be created.
     *
     * @param flag <code> boolean </code> indicating whether to allow new 
     *  session creation.
     */
     public void setEnableSessionCreation (boolean flag )
     {
         connection.setEnableSessionCreation(flag);
     }

   /**
     * Returns boolean indicating if new SSL sessions
     * can be created on this connection.
     *
     * @return boolean indicating if we can create a new session or not.
     */
     public boolean getEnableSessionCreation ()
     {
         return connection.getEnableSessionCreation();
     }


    /**
     * Returns an InputStream for this SSL connection.
     *
     * @return InputStream encrypted SSLSocket input stream.
     * @exception IOException if an I/O error occurs.
     */
    public InputStream getInputStream ()
    throws IOException
    {
        // Application data must go through the connection's streams. The wrapped socket's raw
        // streams are already in use by the connection.
        return connection.getInputStream();
    }


   /**
     * Returns an OutputStream for this SSL connection.
     *
     * @return OutputStream encrypted SSLSocket output stream.
     * @exception IOException if an I/O error occurs.
     */
    public OutputStream getOutputStream ()
    throws IOException
    {
        return connection.getOutputStream();
    }
    
 }
