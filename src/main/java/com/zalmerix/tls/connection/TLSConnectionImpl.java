/*
 * Holds one side of an SSL or TLS connection and links its parts. The constructor creates the
 * alert processor, handshake context and record output and input, each given this object, and then
 * setClient picks or creates the session. Suite choice runs through setEnabledCipherSuites, which
 * fills configuredSuites, and updateEnabledSuites, which filters them by the certificates the key
 * manager holds; getActiveSuites picks one of the two lists by role. Handshake calls go to the
 * handshake context, alerts pass through exchangeRecord, receiveRecord and throwForAlert, and
 * closing goes through drainInput and closeInput.
 */
package com.zalmerix.tls.connection;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.io.InputSSLIOStreamWrapper;
import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.io.OutputSSLIOStreamWrapper;
import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.SSLException;
import com.zalmerix.net.ssl.SSLHandshakeException;
import com.zalmerix.net.ssl.SSLKeyException;
import com.zalmerix.net.ssl.SSLPeerUnverifiedException;
import com.zalmerix.net.ssl.SSLProtocolException;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.TLSRenegotiationPolicy;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.event.WarningHandler;
import com.zalmerix.tls.extension.ExtensionHandler;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.protocol.alert.Alert;
import com.zalmerix.tls.protocol.alert.AlertProcessor;
import com.zalmerix.tls.record.RecordInput;
import com.zalmerix.tls.record.RecordOutputStream;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.ciphersuite.KeyBlockGenerator;
import com.zalmerix.tls.handshake.HandshakeContext;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.event.TLSHandshakeCompletedEvent;
import com.zalmerix.tls.event.TLSHandshakeCompletedListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A TLS connection: ties the record input and output, the handshake state,
 * the session and the alert handling together.
 */
public final class TLSConnectionImpl implements TLSConnection, AlgorithmConstants
{
  /**
   * Replaced by setClient and setSession; getSession and getSessionState both return this same
   * object.
   */
  private TLSSessionImpl session;
  /**
   * close, drainInput and sendAlert read this to choose between SSL2 and SSL3/TLS behaviour;
   * setVersion swaps it without touching the handshake state.
   */
  private ProtocolVersion version;
  private RecordOutputStream outputSSL;
  private RecordInput inputSSL;
  private TLSSessionDB sessionDB;
  private Serializable sessionId;
  /**
   * Both vectors come from the caller and are changed in place, never replaced:
   * setEnabledCipherSuites rewrites configuredSuites and updateEnabledSuites rebuilds
   * enabledSuites, so a caller holding either vector sees the changes.
   */
  private Vector configuredSuites, enabledSuites;
  /**
   * Queried by certificate algorithm name in updateEnabledSuites and handed to the handshake
   * context at construction.
   */
  private KeyManager keyStore;
  private HandshakeContext handshakeState;

  private AlertProcessor alertHandler;

  // registered handshake completed listeners
  private Vector listeners = new Vector();

  /**
   * Written only through setHandshakeComplete, which also notifies the listeners.
   */
  private boolean handshakeComplete = false;
  /**
   * Set before the first handshake step runs, so completeHandshake does not start another one even
   * if that step failed.
   */
  private boolean handshakeStarted = false;
  private boolean client = false;
  private boolean needClientAuth = false;
  private boolean closed = false;
  private boolean creationEnabled = true;
  private Object certificateCallback;
  /**
   * When true, close leaves the input open after sending close_notify, so the peer's reply can
   * still be read.
   */
  private boolean waitForCloseNotify = true;
  /**
   * In strict mode a suite must be exportable to be configured, and to be enabled unless a strong
   * RSA certificate admits it (families 6, 7 and 8).
   */
  private boolean strictSuites = false;
  /**
   * Turns on the strong-certificate check in updateEnabledSuites.
   */
  private boolean certChecks = false;
  /**
   * Set when a close_notify event arrives in receiveRecord; drainInput then skips reading leftover
   * input and ignores errors while sending its own close_notify.
   */
  private boolean peerClosed = false;
  private boolean renegotiating = false;

  /**
   * Stores the arguments and then builds the parts in a fixed order: handshakeState must exist
   * before the closing setClient call, because setClient calls its initState. updateEnabledSuites
   * is not run here, so enabledSuites keeps the caller's contents until setEnabledCipherSuites is
   * called.
   */
  public TLSConnectionImpl(InputSSLIO inSSL,
                           OutputSSLIO outSSL,
                           Serializable sessID,
                           TLSSessionDB db,
                           ProtocolVersion ver,
                           Vector suites,
                           Vector enabled,
                           KeyManager ks,
                           boolean isClient,
                           boolean strict,
                           boolean cert_checks)
  {
    version = ver;
    sessionDB = db;
    configuredSuites = suites;
    enabledSuites = enabled;
    keyStore = ks;
    sessionId = sessID;
    client = isClient;
    strictSuites = strict;
    certChecks = cert_checks;
    // create the alertProcessor
    alertHandler = new AlertProcessor(this);

    handshakeState = new HandshakeContext(this, keyStore);

    outputSSL = new RecordOutputStream(this, outSSL);
    inputSSL = new RecordInput(this, inSSL);

    // Selects the session for the stored role; a later call to setClient repeats the selection and
    // reinitializes the handshake state.
    setClient(client);
  }

  public boolean isCertChecking()
  {
    return certChecks;
  }

  public boolean isClient()
  {
    return client;
  }

  public void setClient(boolean client_mode)
  {
    client = client_mode;
    // A client looks up a cached session under sessionId; a server always creates a fresh session
    // with a session id built from the configured secure random source.
    if (client)
    {
      // reuse a cached session if there is one
      session = (TLSSessionImpl) sessionDB.get(sessionId);
      if (session == null)
      {
        // No cached entry: a new session with a SessionId built without a random source.
        session = new TLSSessionImpl(sessionId, sessionDB, new SessionId());
      }
    }
    else
    {
      session = new TLSSessionImpl(sessionId, sessionDB,
                                   new SessionId(TLSConfig.getSecureRandom()));
    }
    // Reinitializes the handshake state for the role just chosen, after the session has been
    // replaced.
    handshakeState.initState();
  }

  public HandshakeContext getHandshakeState()
  {
    return handshakeState;
  }

  public RecordOutputStream getOutputHandler()
  {
    return outputSSL;
  }

  public RecordInput getInputHandler()
  {
    return inputSSL;
  }

  public TLSSessionDB getSessionDB()
  {
    return sessionDB;
  }

  /**
   * Session creation is stored as the current session's cacheable flag, so after setSession or
   * setClient it reflects the new session, not an earlier setting.
   */
  public boolean getEnableSessionCreation()
  {
    return (session.isCacheable());
  }

  public KeyManager getKeyStore()
  {
    return keyStore;
  }

  public void setEnableSessionCreation(boolean enable)
  {
    session.setCacheable(enable);
  }

  /**
   * Whether close() keeps the input open to wait for the peer's close_notify.
   */
  public boolean isWaitForCloseNotify()
  {
    return waitForCloseNotify;
  }

  public void setWaitForCloseNotify(boolean waitForCloseNotify)
  {
    this.waitForCloseNotify = waitForCloseNotify;
  }

  public void setNeedClientAuth(boolean need)
  {
    needClientAuth = need;
  }

  public boolean getNeedClientAuth()
  {
    return needClientAuth;
  }

  public ProtocolVersion getVersion()
  {
    return version;
  }

  public void setVersion(ProtocolVersion version)
  {
    this.version = version;
  }

  public void setSession(TLSSessionImpl session)
  {
    this.session = session;
  }

  public TLSSession getSession()
  {
    return (session);
  }

  public TLSSessionImpl getSessionState()
  {
    return (session);
  }

  public AlertProcessor getAlertHandler()
  {
    return alertHandler;
  }

  /**
   * Each name is resolved into tmpSuites first, so an unknown name (or, in strict mode, a
   * non-exportable suite) throws before configuredSuites is touched. For example, if the second of
   * two names is unknown, the catch sees i = 1, names that entry, and the old list stays. An empty
   * array empties both lists.
   */
  public void setEnabledCipherSuites(String[] sNames) throws IllegalArgumentException
  {
    Vector tmpSuites = new Vector();
    int i = 0;

    // convert string to actual cipher suite
    try
    {
      for (i = 0; i < sNames.length; i++)
      {
        CipherSuite suite = CipherSuiteRegistry.getSuiteByName(sNames[i]);
        // strict mode only accepts exportable suites
        if (strictSuites && !suite.isExportable())
          throw new IllegalArgumentException(Resources.getMessage("45") + sNames[i]);
      
        tmpSuites.addElement(suite);
      }
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      // i still holds the index of the failing name, so the message names it.
      throw new IllegalArgumentException(sNames[i] + " " + Resources.getMessage("134"));
    }

    configuredSuites.removeAllElements();
    for (i = 0; i < tmpSuites.size(); i++)
    {
      configuredSuites.addElement(tmpSuites.elementAt(i));
    }

    // Filters again right away, so enabledSuites follows each new configuration.
    updateEnabledSuites();
  }

  /**
   * Rebuilds enabledSuites from configuredSuites, keeping their order. A suite is kept only if its
   * family number (read through getBlockLength) has a matching certificate in the key manager, and
   * in strict mode only if it is exportable, unless a strong RSA certificate admits family 6, 7 or
   * 8. Family numbers with no case, such as 13 to 19, are dropped.
   */
  private void updateEnabledSuites()
  {
    enabledSuites.removeAllElements();

    boolean RSAallowed = false;
    boolean DSAallowed = false;
    boolean ECDSAallowed = false;
    boolean ECallowed = false;
    boolean strongCert = false;

    X509Certificate[] certs;

    // certs keeps the RSA chain for the strong-certificate check; the other lookups only test
    // whether a certificate is present.
    if ((certs = keyStore.getCertificates("RSA", 0)) != null)
    {
      RSAallowed = true;
    }

    if ((keyStore.getCertificates("SHA1withDSA", 0)) != null)
    {
      DSAallowed = true;
    }

    if ((keyStore.getCertificates("ECDSA", 0)) != null)
    {
      ECDSAallowed = true;
    }

    if ((keyStore.getCertificates("HYBRID", 0)) != null)
    {
      ECallowed = true;
    }

    // a strong RSA certificate lets RSA and RSA export suites pass in strict mode
    if (RSAallowed && this.certChecks)
    {
      // Checked only when certChecks is on; any nonzero type from the server-gated-crypto check
      // counts as strong.
      strongCert = new ServerGatedCryptoCert(certs).getSGCCertificateType(false) != 0;
    }

    CipherSuite suite;
    for (int i = 0; i < configuredSuites.size(); i++)
    {
      suite = (CipherSuite) configuredSuites.elementAt(i);
      int blockCipherType = suite.getBlockLength();
      switch (blockCipherType)
      {
        // Family 2 (the DHE_DSS suites in CipherSuites) needs a DSA certificate.
        case 2:
          if (DSAallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
          break;
        // Family 10 (DHE_RSA) needs an RSA certificate, but unlike 6 a strong certificate does not
        // lift the strict-mode rule.
        case 10:
          if (RSAallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
          break;
        // Families 4 and 3, the DSS export suites, need only a DSA certificate; no key-size test
        // applies.
        case 4:
        case 3:
          if (DSAallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
          break;
        // Family 11, the DHE_RSA export suite, follows the same rule as 10.
        case 11:
          if (RSAallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
          break;
        // Family 6, plain RSA, is the only non-export family that a strong certificate admits in
        // strict mode.
        case 6:
          if (RSAallowed)
          {
            if (!strictSuites || suite.isExportable() || strongCert)
            {
              enabledSuites.addElement(suite);
            }
          }
          break;
        // Family 5 needs a certificate listed under "ECDSA".
        case 5:
          if (ECDSAallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
         
          break;
        // Family 12 needs a certificate listed under "HYBRID".
        case 12:
          if (ECallowed)
          {
            if (!strictSuites || suite.isExportable())
            {
              enabledSuites.addElement(suite);
            }
          }
         
          break;
        // Families 1 and 9 are the anonymous suites. No certificate lookup is made, so only strict
        // mode can drop them.
        case 1:
        case 9:
          // anonymous suites need no certificate
          if (!strictSuites || suite.isExportable())
          {
            enabledSuites.addElement(suite);
          }
          break;
        // Family 7 (RSA export) needs the first RSA certificate's modulus to be at most 512 bits,
        // or a separate 512-bit certificate. Example: a 2048-bit certificate and no 512-bit one
        // fail both tests, and the suite is left out; a 512-bit certificate passes.
        case 7:
          if (RSAallowed)
          {
            // Takes element 0 of the RSA chain; RSAallowed means this lookup returned non-null
            // earlier, and the cast expects an RSA public key.
            int bitLen = ( (RSAPublicKey) keyStore.getCertificates("RSA",
                0)[ 0].getPublicKey()).getModulus().
                bitLength();
            if (keyStore.getCertificatesForKeySize(512) != null ||
                bitLen <= 512)
            {
              if (!strictSuites || suite.isExportable() || strongCert)
              {
                enabledSuites.addElement(suite);
              }
            }
          }
          break;
        // Family 8 (EXPORT1024) uses the same test with 1024: a 1024-bit certificate passes on its
        // own, while a 2048-bit one needs a certificate from getCertificatesForKeySize(1024).
        case 8:
          if (RSAallowed)
          {
            int bitLen = ( (RSAPublicKey) keyStore.getCertificates("RSA",
                0)[ 0].getPublicKey()).getModulus().
                bitLength();
            if (keyStore.getCertificatesForKeySize(1024) != null ||
                bitLen <= 1024)
            {
              if (!strictSuites ||
                  suite.isExportable() || strongCert)
              {
                enabledSuites.addElement(suite);
              }
            }
          }
          break;
      }//end switch
    } //end for
  } //end method

  /**
   * Get an array of the suite names enabled for use. These will
   * have already been compared against the certificates available.
   */
  public String[] getEnabledCipherSuites()
  {
    // A client that does not require client authentication reports configuredSuites unfiltered;
    // every other case reports the certificate-filtered list. The names are copied into a new
    // array, unlike getActiveSuites, which hands out the vector itself.
    Vector v = null;

    // only a client without client authentication uses the configured suites
    if (client && !needClientAuth)
    {
      v = configuredSuites;
    }
    else
    {
      v = enabledSuites;
    }

    String[] names = new String[v.size()];
    int i = 0;
    for (Enumeration e = v.elements(); e.hasMoreElements(); )
    {
      names[i] = ( (CipherSuite) e.nextElement()).getName();
      i++;
    }
    return names;
  }

  /**
   * get the suites which are in effect enabled. Unlike
   * the other get accessor, this returns the actual vector
   * and not a copy.
   */
  public Vector getActiveSuites()
  {
    // Same role choice as getEnabledCipherSuites; changes made to the returned vector change the
    // connection's own list.
    if (client && !needClientAuth)
    {
      return configuredSuites;
    }

    else
    {
      return enabledSuites;
    }
  }

  /**
   * Starts the handshake; alerts raised by the handshake step are reported
   * as handshake failures.
   * 
   * @exception IOException
   */
  public void startHandshake() throws IOException
  {
    // Set before the step runs, so a failed first step is not retried by completeHandshake.
    handshakeStarted = true;

    try
    {
      handshakeState.processHandshakeStep();
    }
    catch (TLSAlertException ex)
    {
      // Only the alert's message is carried over into the SSLHandshakeException.
      throw new SSLHandshakeException(ex.getMessage());
    }
  }

  /**
   * Starts the handshake if needed and waits for it on the input side.
   * 
   * @exception     IOException
   */
  public void completeHandshake() throws IOException
  {
    if (!handshakeStarted)
      startHandshake();

    try
    {
      // Waiting is left to the record input; alerts raised there are also rethrown as
      // SSLHandshakeException.
      inputSSL.awaitHandshake();
    }
    catch (TLSAlertException e)
    {
      throw new SSLHandshakeException(e.getMessage());
    }
  }

  public boolean isHandshakeComplete()
  {
    return handshakeComplete;
  }

  public boolean isPeerClosed()
  {
    return peerClosed;
  }

  /**
   * Sets the handshake state; on completion all listeners are notified.
   */
  public void setHandshakeComplete(boolean complete)
  {
    // Listeners run on the calling thread in the order they were added and share one event; an
    // exception from one stops the rest. Passing false notifies nobody.
    this.handshakeComplete = complete;
    if (complete)
    {
      // handshake completed
      TLSHandshakeCompletedEvent notification =
          new TLSHandshakeCompletedEvent(this);

      for (int i = 0; i < listeners.size(); i++)
      {
        ( (TLSHandshakeCompletedListener) listeners.elementAt(i)).handshakeCompleted(notification);
      }
    }
  }

  /**
   * Stores a certificate callback object reference.
   */
  public void setCertificateCallbackRef(Object cb)
  {
    certificateCallback = cb;
  }

  public Object getCertificateCallback()
  {
    return certificateCallback;
  }

  /**
   * Sends close_notify and closes the output unless already closed. The input
   * is closed too for SSL2 or when not waiting for the peer's close_notify.
   */
  public void close() throws IOException
  {
    // drainInput runs only while closed is false; later calls skip it but still close the input
    // when the rules below call for it.
    try
    {
      if (!closed)
        drainInput();

      // SSL2 has no alert protocol, so there is no close_notify to wait for and the input closes;
      // for other versions waitForCloseNotify decides.
      if (version.equals(ProtocolVersions.SSL2))
      {
        closeInput();
      }
      else
      {
        if (!waitForCloseNotify)
        {
          closeInput();
        }
      }
    }
    catch (TLSAlertException e)
    {
    }
    // Marked closed even when a TLSAlertException was swallowed above; an IOException leaves
    // closed false.
    closed = true;
  }

  public boolean isClosed()
  {
    return (closed);
  }

  public OutputStream getOutputStream()
  {
    return new OutputSSLIOStreamWrapper(outputSSL);
  }

  public InputStream getInputStream()
  {
    return new InputSSLIOStreamWrapper(inputSSL);
  }

  public OutputSSLIO getOutputSSLIO()
  {
    return outputSSL;
  }

  public InputSSLIO getInputSSLIO()
  {
    return inputSSL;
  }

  /**
   * Discards pending input, sends close_notify (not for SSL2) and closes
   * the output. Send errors are ignored once the peer has closed.
   */
  public void drainInput() throws IOException, TLSAlertException
  {
    int bufSize = 0;
    // Level 1 with description 0: a warning-level close_notify alert.
    Alert close_notify = new Alert(1, 0);

    try
    {
      // Reads and discards only what is available at this moment, once; data that arrives later is
      // not drained.
      if (!peerClosed)
      {
        bufSize = inputSSL.available();
        if (bufSize > 0)
        {
          byte[] buf = new byte[ bufSize];
          inputSSL.read(buf, 0, buf.length);
        }
      }
    }
    catch (IOException e)
    {
      throw e;
    }

    // sending close_notify is optional once the peer is gone
    if (!version.equals(ProtocolVersions.SSL2))
    {
      try
      {
        outputSSL.writeRecord(close_notify);
        outputSSL.flushRecords();
      }
      catch (IOException io)
      {
        // Once the peer has sent close_notify, a failed write is dropped and the output is still
        // closed below.
        if (!peerClosed)
        {
            throw io;
        }
      }
      catch (TLSAlertException tae)
      {
          if (!peerClosed)
          {
              throw tae;
          }
      }
    }

    // ultimately close the output stream
    outputSSL.close();
  }

  public void closeInput()
  {
    inputSSL.close();
  }

  /**
   * Closes both directions and invalidates the session.
   */
  public void invalidateSession()
  {
    // Closes both directions before invalidating the session, and marks the connection closed so
    // close skips drainInput.
    outputSSL.close();
    inputSSL.close();
    session.invalidate();
    closed = true;
  }

  /// Sends an alert; a failing event invalidates the session and throws
  public ConnectionEvent exchangeRecord(Alert alerted)
      throws IOException, TLSAlertException
  {
      // The alert is written and flushed before the event is built, so it goes out even when the
      // method then throws.
      outputSSL.writeRecord(alerted);
      outputSSL.flushRecords();

    // Level 2 marks the event fatal; the description goes to the event as well.
    ConnectionEvent rclient = new ConnectionEvent(this,
        (alerted.getLevel() == 2), alerted.getDescription());

    // If the event is not server side, the session is invalidated and throwForAlert throws, so a
    // return happens only for server-side events.
    if (!rclient.isServerSide())
    {
        invalidateSession();
        throwForAlert(rclient);
    }

    return rclient;
  }

  public ConnectionEvent receiveRecord(Alert alerted) throws IOException
  {
    ConnectionEvent rserver = new ConnectionEvent(this,
        alerted.getLevel() == 2, alerted.getDescription());

    // Client-side events invalidate the session and throw, so the close_notify check below runs
    // only for the other events.
    if (rserver.isClientSide())
    {
      invalidateSession();
      throwForAlert(rserver);
    }

    // close_notify received
    if (rserver.getEventType() == 0)
      peerClosed = true;

    return rserver;
  }

  public void addHandshakeCompletedListener(TLSHandshakeCompletedListener listener)
  {
    listeners.addElement(listener);
  }

  public void removeHandshakeCompletedListener(TLSHandshakeCompletedListener listener)
  {
    listeners.removeElement(listener);
  }

  public void renegotiate()
  {
    // The flag is set before requestClose, so code running during that call already sees
    // isRenegotiating return true.
    renegotiating = true;

    handshakeState.requestClose();
  }

  public boolean isRenegotiating()
  {
    return (renegotiating);
  }

  /**
   * Sets the try mode flag of the handshake state.
   */
  public void setTryMode(boolean tryMode)
  {
    // Try mode is not stored here; it is the handshake context's auth-pending flag, which
    // isTryMode reads back.
    getHandshakeState().setAuthPending(tryMode);
  }

  /**
   * @return the try mode flag of the handshake state
   */
  public boolean isTryMode()
  {
    return (getHandshakeState().isAuthPending());
  }

  /**
   * Every path throws. The exception type follows the TLS alert description: for example 0
   * (close_notify) and 90 (user_canceled) give SSLException, 41 (no_certificate) gives
   * SSLPeerUnverifiedException, 42 to 46 and 48 give SSLKeyException, and unlisted values fall to
   * SSLProtocolException.
   */
  public void throwForAlert(ConnectionEvent activated) throws IOException
  {
    // maps the alert description to the matching exception type
    switch (activated.getEventType())
    {
      case 0:
      case 90:
      {
        throw new SSLException(activated.toString());
      }
      case 10:
      case 20:
      case 21:
      case 22:
      case 30:
      case 50:
      case 51:
      case 80:
      {
        throw new SSLProtocolException(activated.toString());
      }
      case 40:
      case 47:
      case 49:
      case 60:
      case 70:
      case 71:
      case 100:
      {
        throw new SSLHandshakeException(activated.toString());
      }
      case 41:
      {
        throw new SSLPeerUnverifiedException(activated.toString());
      }
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 48:
      {
        throw new SSLKeyException(activated.toString());
      }
      default:
      {
        throw new SSLProtocolException(activated.toString());
      }
    }
  }

  public byte[] getMasterSecret()
  {
    return (handshakeState.getMasterSecret());
  }

  public byte[] getClientRandom()
  {
    return (handshakeState.getClientRandom());
  }

  public byte[] getServerRandom()
  {
    return (handshakeState.getServerRandom());
  }

    /**
     * Runs the PRF over the master secret with the given seed and the
     * client and server randoms of this connection.
     */
    public byte[] PRF(byte[] seed, final int outLength) throws java.security.NoSuchAlgorithmException
    {
        // Passes the master secret, the caller's seed and both randoms from the handshake context
        // to the key block generator's TLS PRF, asking for outLength bytes.
        return KeyBlockGenerator.tlsPrfSeed(getMasterSecret(), seed, getClientRandom(), getServerRandom(), outLength);
    }

    /**
     * Sends an alert with the given level and description in the active connection.
     */
    public void sendAlert(int level, int description) throws IOException
    {
        // alerts need SSL 3.0 or later
        if (version.getMajor() < 3) {
            // A major version below 3 is SSL2 (0.2 in ProtocolVersion), which has no alert
            // protocol.
            throw new IOException(Resources.getMessage("133"));
        } 
        
        // Only warning (1) and fatal (2) are accepted as levels.
        if (level != 1 && level != 2) {
            throw new IOException(Resources.getMessage("255"));
        }
        
        switch (description)
        {
            // The listed values are the alert descriptions of SSL 3.0 and TLS 1.0; any other
            // description is refused by the default branch.
            case 0:
            case 10:
            case 20:
            case 21:
            case 22:
            case 30:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 60:
            case 70:
            case 71:
            case 80:
            case 90:
            case 100:
                // some descriptions are not allowed for the current protocol version
                if (!version.getName().equals("TLS1"))
                {
                    // For versions other than TLS1, descriptions that TLS 1.0 added, such as 21 or
                    // 100, are refused. The test compares the name string, so a version named
                    // "TLS1-ONLY", or "tls1" in lower case, also lands in this branch.
                    switch (description)
                    {
                        case 21:
                        case 22:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 60:
                        case 70:
                        case 71:
                        case 80:
                        case 90:
                        case 100:
                            throw new IOException(Resources.getMessage("254"));
                        default:
                            break;
                    }
                }
                else
                {
                    // Under TLS1 only 41 is refused, the no_certificate alert that belongs to SSL
                    // 3.0.
                    switch (description)
                    {
                        case 41:
                            throw new IOException(Resources.getMessage("254"));
                        default:
                            break;
                    }
                }
                break;
            default:
                throw new IOException(Resources.getMessage("254"));
        }
        
        Alert alerted = new Alert(level, description);
        try 
        {
            // A TLSAlertException from sending is dropped; IOExceptions still reach the caller.
            getOutputHandler().sendAlert(alerted);
        } 
        catch (TLSAlertException e) 
        {
        }
    }

  /**
   * Sets the limit of the output handler's buffer.
   */
  public void setOutputLimit(int bound)
  {
    // The limit is applied to the buffer of the record output.
    getOutputHandler().getBuffer().setLimit(bound);
  }

  /**
   * Whether the last handshake message type is Finished (20).
   */
  public boolean isFinishedSent()
  {
    // 20 is the handshake type of Finished; only the last message type recorded by the handshake
    // context is checked.
    if (handshakeState.getLastMessageType() == 20)
      return true;
    else
      return false;
  }

  public boolean hasPendingBytes()
  {
    // Reports bytes still held by the record output.
    return outputSSL.hasPendingBytes();
  }

  public void flushNetworkData() throws IOException
  {
    outputSSL.flush();
  }

  /** No PSK suite exists in this engine, so no PSK is ever used. */
  public PSK getPSKUsed()
  {
    return null;
  }

  /** This engine sends no renegotiation_info extension. */
  public boolean isUsingRenegotiationProtection()
  {
    return false;
  }

  // The members below belong to the current engine's features, which this engine lacks: its
  // keys and trust live in a KeyManager (getKeyStore), and it has no logging, warning or
  // extension handlers, ECC draft choice, protocol number table, padding choice or
  // renegotiation policy.

  public void setKeyManager(GenericKeyManager km)
  {
    // Each of the members from here on throws UnsupportedOperationException with a short label, so
    // callers of the generic key and trust manager API must be ready to catch it.
    throw new UnsupportedOperationException("GenericKeyManager");
  }

  public void setTrustManager(GenericTrustManager tm)
  {
    throw new UnsupportedOperationException("GenericTrustManager");
  }

  public GenericKeyManager getKeyManager()
  {
    throw new UnsupportedOperationException("GenericKeyManager");
  }

  public GenericTrustManager getTrustManager()
  {
    throw new UnsupportedOperationException("GenericTrustManager");
  }

  /**
   * Logging cannot be turned on: the call throws instead of being ignored.
   */
  public void setLogging(PrintStream debugOut, int debugMask)
  {
    throw new UnsupportedOperationException("logging");
  }

  public void addWarningHandler(WarningHandler warningHandler)
  {
    throw new UnsupportedOperationException("warning handlers");
  }

  public void addExtensionHandler(String extName, ExtensionHandler handler)
  {
    throw new UnsupportedOperationException("TLS extensions");
  }

  public void setEccDraftCompatibility(int draft)
  {
    throw new UnsupportedOperationException("ECC draft compatibility");
  }

  public int getEccDraftCompatibility()
  {
    throw new UnsupportedOperationException("ECC draft compatibility");
  }

  public ProtocolNumbers getProtocolNumbers()
  {
    throw new UnsupportedOperationException("protocol numbers");
  }

  public void setMaximumPaddingLength(int maxPaddingLength)
  {
    throw new UnsupportedOperationException("padding length");
  }

  public int getMaximumPaddingLength()
  {
    throw new UnsupportedOperationException("padding length");
  }

  /**
   * Both renegotiation policy setters throw, as does the getter below, whichever overload is
   * called.
   */
  public void setRenegotiationPolicy(int policy)
  {
    throw new UnsupportedOperationException("renegotiation policy");
  }

  public void setRenegotiationPolicy(TLSRenegotiationPolicy policy)
  {
    throw new UnsupportedOperationException("renegotiation policy");
  }

  public TLSRenegotiationPolicy getRenegotiationPolicy()
  {
    throw new UnsupportedOperationException("renegotiation policy");
  }
}
