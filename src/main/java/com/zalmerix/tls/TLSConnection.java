package com.zalmerix.tls;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.event.TLSHandshakeCompletedListener;
import com.zalmerix.tls.event.WarningHandler;
import com.zalmerix.tls.extension.ExtensionHandler;
import com.zalmerix.tls.psk.PSK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

/**
 * This is the central TLS interface. It defines the API of one TLS connection,
 * regardless whether this is a server or client connection. Instances of this
 * class are usually derived from a {@link TLSContext}, either via
 * TLSContext.getClientConnection() or via
 * TLSContext.getServerConnection().
 */
public interface TLSConnection
    extends Serializable
{
    /**
     * The connection will print warnings if there is a truncation attack or
     * similar
     * @return true if it is in wait for close notify mode
     */
    public boolean isWaitForCloseNotify();

    /**
     * the connection will print warnings if there is a truncation attack or
     * similar
     * @param active true for warning
     */
    public void setWaitForCloseNotify(boolean active);

    /**
     * Gets if connection is instantiated as client
     * @return true if client
     */
    public boolean isClient();

    /**
     * Sets if connection is instantiated as client. This value is irrelevant
     * if instantiated using (TLSConnection) to create, default false. <b>This
     * is ignored if connection is already created.</b>
     * @param flag sets true if connection is instantiated as client
     */
    public void setClient(boolean flag);

    /**
     * Sets the key manager and destroys any reference to a previous instance.
     * Default is null.
     * @param km new key manager
     */
    public void setKeyManager(GenericKeyManager km);

    /**
     * Sets the trust manager and destroys any reference to a previous instance.
     * Default is null.
     * @param tm new trust manager
     */
    public void setTrustManager(GenericTrustManager tm);

    /**
     * Returns the key manager set on this connection, or null if none was set, since the default
     * is null.
     */
    public GenericKeyManager getKeyManager();
    
    /**
     * Returns the trust manager set on this connection, or null if none was set, since the default
     * is null.
     */
    public GenericTrustManager getTrustManager();
    /**
     * Gets the OutputStream for this connection.
     * @return TLSOutputStream instance
     */
    public OutputStream getOutputStream();

    /**
     * Gets the InputStream for this connection.
     * @return TLSInputStream instance
     */
    public InputStream getInputStream();


    /**
     * Gets the OutputStream for this connection.
     * @return TLSOutputStream instance
     */
    public OutputSSLIO getOutputSSLIO();

    /**
     * Gets the InputStream for this connection.
     * @return TLSInputStream instance
     */
    public InputSSLIO getInputSSLIO();

    /**
     * Returns a reference to the current session state of this connection.
     * Use with care. References to this data structure should not be saved
     * over multiple operations as it is shared among other sessions.
     */
    public TLSSession getSession();

    /**
	 * Does manual initiation of a TLS handshake
	 */
    public void startHandshake()
        throws IOException;

    /**
     * Does not need to be called. It is called at the first read or write
     */
    public void completeHandshake()
        throws IOException;

    /**
     * Indicates to the server if handshake was completed and server is ready
     * to respond, or false if no
     * @return true if completed
     */
    public boolean isHandshakeComplete();

    /**
     * Gets the PSK that was used for this handshake
     * @return PSK that was used, null if none
     */
    public PSK getPSKUsed();

    /**
     * Returns true if this connection is able to initiate new sessions or
     * resume them. This defaults to 'true', so this will only return false
     * if this was actively set by the application. See
     * {@link #setEnableSessionCreation(boolean)}. You might set this false
     * if you wish to enforce some sort of renegotiation.
     */
    public boolean getEnableSessionCreation();

    /**
     * Allows the connection to create new sessions or resume them. This has
     * no effect, if the session has already been negotiated. It is therefore
     * advisable to call this before the first read/write.
     * @param enableSessionCreation the value to set
     */
    public void setEnableSessionCreation(boolean enableSessionCreation);

    /**
     * Registers a handshake completed listener with this connection.
     * @param listener the handshake completed listener
     */
    public void addHandshakeCompletedListener(
            TLSHandshakeCompletedListener listener);

    /**
     * Removes a previously registered handshake completed listener.
     * @param listener the handshake completed listener
     */
    public void removeHandshakeCompletedListener(
            TLSHandshakeCompletedListener listener);


    /**
     * This has no effect, if the session has already been
     * negotiated. It is therefore advisable to call this before the first
     * read/write.
     * @param needClientAuth true if client authentication is requested
     */
    public void setNeedClientAuth(boolean needClientAuth);

    /**
     * Gets the authentication behaviour
     * @return true if client authentication is requested
     */
    public boolean getNeedClientAuth();

    /**
     * Sets the ordered set of enabled cipher suites for this
     * connection. This has no effect, if the session has
     * already been negotiated. It is therefore advisable to call this before
     * the first read/write.
     * @param suites the same format as {@link TLSContext#getSupportedCipherSuites()}
     */
    public void setEnabledCipherSuites(String[] suites);

    /**
     * Returns the ordered set of enabled cipher suites.
     * @return an array with unique and valid ciphersuite names
     */
    public String[] getEnabledCipherSuites();


    /**
     * Sets an object reference that is handed to certificate callbacks; it is stored as an opaque
     * Object and the connection does not inspect it.
     */
    public void setCertificateCallbackRef(Object o);

    /**
     * Closes the output stream of the connection.
     * This signals the other side that this side has finished with writing data
     * and is no longer interested to receive any more data.
     */
    public void close()
        throws IOException;




    /** Gets the master secret negotiated */
    public byte[] getMasterSecret();
    
    /** Gets the client random bytes exchanged */
    public byte[] getClientRandom();
    
    /** Gets the server random bytes exchanged */
    public byte[] getServerRandom();

    /** 
     * TLS 1.0 PRF Function
     * @param seed Seed for prf
     * @param output_len Number of bytes of output
     * @exception NoSuchAlgorithmException If error with algorithm
     */
    public byte[] PRF(byte seed[], int output_len)
        throws NoSuchAlgorithmException;

    /**
     * Sends a TLS alert to the other side of this connection
     * @param level the alert level, either
     * {@link Alert#LEVEL_TYPE_WARNING} or
     * {@link Alert#LEVEL_TYPE_FATAL}
     * @param description the description of the alert, one ot the constants in
     * {@link Alert}.
     */
    public void sendAlert(int level, int description) throws IOException;
    
    /**
     * Tells whether this side has already sent its Finished handshake message.
     */
    public boolean isFinishedSent();

    /**
     * Tells whether data received from the peer is still waiting to be consumed on this
     * connection.
     */
    public boolean hasPendingBytes();

    /**
     * Flushes the remaining network data. This will cause an IOException, if
     * there is still unhandled incoming application data from the peer. Useful
     * after you sent a warning_alert(close_notify) to wait for the
     * response warning_alert(close_notify) from the peer (like in {@link #close()}).
     */
    public void flushNetworkData()
        throws IOException;

    /**
     * @param  debugOut any output or null for no logging (default)
     * @param  debugMask any combination of Logging.TLS_ or null for all
     * @see    {@link Logging#setDefaultLogging(java.io.PrintStream,int)}
     */
    public void setLogging(PrintStream debugOut, int debugMask);

    /**
     * Registers a handler that receives the warnings this connection raises, such as those
     * controlled by the wait-for-close-notify setting.
     */
    public void addWarningHandler(WarningHandler warningHandler);

    /**
     * Adds an extension handler. This handler will become a listener for the
     * specified extension type. If such a listener already exists, it will
     * be overwritten.
     *
     * @param extName name of the extension
     * @param handler to add
     */
    public void addExtensionHandler(String extName, ExtensionHandler handler);
   
    /**
       * sets any supported compatibility to draft-ietf-tls-ecc-03
       * use CompatibleDraft.DRAFT_03
       * @param draft version same as the draft version 
       */
    public void setEccDraftCompatibility(int draft);
    
    /**
     * Gets the ecc draft compatibility
     * @return int of the ecc capabilities
     */
    public int getEccDraftCompatibility();
  
  /**
     * instantiates an instance of a protocol numbers container, if one does not exist,
     * to allow protocol numbers access to update that refer to specific draft versions
     * @return ProtocolNumbers
     */
    public ProtocolNumbers getProtocolNumbers();

    /**
     * Tells whether this connection has been closed; once it returns true the streams should no
     * longer be used.
     */
    public boolean isClosed();

    /**
     * Sets an upper bound on the padding length for records this connection writes.
     */
    public void setMaximumPaddingLength(int maxPaddingLength);

    /**
     * Returns the padding limit set by setMaximumPaddingLength.
     */
    public int getMaximumPaddingLength();
    
    /**
     * Selects a renegotiation policy by its numeric constant; an IllegalArgumentException means
     * the value names no known policy.
     */
    public void setRenegotiationPolicy(int policy) throws IllegalArgumentException;

    /**
     * Selects the renegotiation policy by object; it may also be rejected with an
     * IllegalArgumentException.
     */
    public void setRenegotiationPolicy(TLSRenegotiationPolicy policy) throws IllegalArgumentException;
    
    /**
     * Returns the renegotiation policy currently in effect for this connection.
     */
    public TLSRenegotiationPolicy getRenegotiationPolicy();
    
    /**
     * Tells whether this connection uses protection for renegotiation.
     */
    public boolean isUsingRenegotiationProtection();
    
}
