/*
 * Holds the state of one TLS/SSL connection and wires its alert, handshake, write and read
 * handlers together; each handler is given this object and calls back into it. The constructor
 * stores the configuration, builds the handlers and hands the extension settings to the handshake
 * handler, then calls setClient, which either reuses a cached session for the peer or creates a
 * new one. Completed handshakes, application data flags and alerts sent or received are recorded
 * here and feed the renegotiation decisions. close, drop and
 * enforceSessionStatusAfterUnexpectedClose decide how the connection and its session end. Log
 * output goes to a per-connection logger once one is set, and to SSLLog until then.
 */
package com.zalmerix.tls.interfaceimpl;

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
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSContextPolicy;
import com.zalmerix.tls.TLSRenegotiationPolicy;
import com.zalmerix.tls.TLSSession;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.ciphersuite.SecurityParameters;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.event.TLSHandshakeCompletedEvent;
import com.zalmerix.tls.event.TLSHandshakeCompletedListener;
import com.zalmerix.tls.event.WarningHandler;
import com.zalmerix.tls.extension.ExtensionHandler;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPrivateKey;
import com.zalmerix.tls.psk.PSK;
import com.zalmerix.tls.record.Message;
import com.zalmerix.tls.record.ReadHandler;
import com.zalmerix.tls.record.WriteHandler;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.record.alert.AlertHandler;
import com.zalmerix.tls.record.handshake.HandshakeHandler;
import com.zalmerix.tls.util.SSLLog;
import com.zalmerix.tls.util.log.DefaultSSLLogImplementation;
import com.zalmerix.tls.util.log.SSLAuditor;
import com.zalmerix.tls.util.log.SSLLogImplementation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class TLSConnectionImpl implements TLSConnection, CryptoNames
{
   /**
    * Supplies the cipher suite usability check, the recomputation of the authenticated suite list,
    * and the read-minimal-data setting.
    */
   private TLSSystem system;
   private Object certificateCallbackRef;
   private HandshakeHandler handshakeHandler;
   /**
    * Replaced by setClient and setSessionImpl; session creation flags and invalidation always act
    * on whichever object is current.
    */
   private TLSSessionImpl session;
   private WriteHandler writeHandler;
   private ReadHandler readHandler;
   private AlertHandler alertHandler;
   private ProtocolVersion protocolVersion;
   private TLSSessionDB sessionDB;
   /**
    * Key under which a client looks up a cached session in sessionDB; it is also given to every
    * new session.
    */
   private Serializable peerID;
   /**
    * The same key manager is stored twice: as given, and wrapped in a ProtectedKeyManager.
    * setKeyManager keeps the two in step.
    */
   private GenericKeyManager unsafeKeyManager;
   private ProtectedKeyManager safeKeyManager;
   private GenericTrustManager trustManager;
   private CertificateSupport certificateSupport;

   /**
    * Both vectors hold CipherSuite objects. setEnabledCipherSuites refills the enabled vector in
    * place and then has the system rebuild the authenticated one from it.
    */
   private Vector enabledCipherSuites;
   private Vector authenticatedCipherSuites;
   /**
    * Every listener is called each time setHandshakeComplete(true) runs, in the order the
    * listeners were added.
    */
   private Vector  handshakeCompletedListeners = new Vector();
   
   private boolean handshakeComplete = false;
   /**
    * Set by startHandshake before the handler runs, so completeHandshake will not start a second
    * handshake after a would-block. It is cleared when the peer refuses to renegotiate.
    */
   private boolean handshakeStarted = false;
   private boolean client;
   private boolean needClientAuth=false;
   private boolean closed = false;
   private boolean enableSessionCreation = true;
   /**
    * When true and the protocol is not SSL v2, closeWriteHandler blocks reading until the peer's
    * close notify arrives, and close leaves the read handler open.
    */
   private boolean waitForCloseNotify = true;
   private boolean exportLimited = false;  // related to restricted cipher suites
   private boolean srvGatedCryptoOn = false; 
   /**
    * Set when an alert of type 0 arrives. It lets closeWriteHandler ignore write failures, skip
    * the wait, and keep the session after an unexpected close.
    */
   private boolean closeNotifyReceived = false;
   private boolean closeNotifySent = false;
   private boolean debugFlag = false;
   /**
    * The raw output given to the constructor; hasPendingBytes and flushNetworkData use it directly
    * instead of going through writeHandler.
    */
   private OutputSSLIO systemOut=null;

   /**
    * Stays null until setLogging, setLogPrintStream or setLogVerboseLevel runs; while it is null,
    * every log call goes to SSLLog.
    */
   private SSLLogImplementation customLogging;
   private int maximumPaddingLength = 0;
   
   // Renegotiation stuff
   private TLSRenegotiationPolicy renegotiationPolicy;
   /**
    * Counts every setHandshakeComplete call, including calls with false, and stops at
    * Long.MAX_VALUE.
    */
   private long numberOfCompletedHandshakes;
   /**
    * The first two flags cover the whole connection and are never cleared. The ThisHandshake pair
    * is cleared by each setHandshakeComplete call.
    */
   private boolean applicationDataRecordsSent;
   private boolean applicationDataRecordsReceived;
   private boolean applicationDataRecordsReceivedThisHandshake;
   private boolean applicationDataRecordsSentThisHandshake;
   /**
    * Set only when isInitialHelloAcceptable accepts a hello; every later renegotiation hello must
    * match it.
    */
   private boolean usingRenegotiationProtection;

   // Minimum accepted DH key size.
   private int minDHKeySize = 0;
   
   // Overrides for the renegotiation and verify data checks; null means no override.
   private Boolean forceCorruptedVerifyData;
   private Boolean forceSkipVerifyDataCheck;
   private Boolean forceInitialHelloAcceptable;
   private Boolean forceRenegotiationHelloAcceptable;
   private Boolean forceAttemptingRenegotiationPermitted;
   private Boolean forceSendRenegotiationIndicationExtension;
   private Boolean forceSendSCSVRenegotiationProtection;
   private Boolean forceNullVerifyData;
   private Boolean forceBadLengthVerifyData;

   /**
    * Creates a connection over the given input and output.
    * 
    * @param in MUST NEITHER BE null
    * @param out same as <i>in</i>
    * @exception NullPointerException if <i>in</i> or <i>out</i> is null.
    */
   public TLSConnectionImpl(TLSSystem system, InputSSLIO in, OutputSSLIO out,
         Serializable peerID, 
         TLSSessionDB sessionDB,
         ProtocolVersion protocolVersion, 
         Vector enabledCipherSuites,
         Vector authenticatedCipherSuites, 
         GenericKeyManager keyManager,
         GenericTrustManager trustManager, 
         CertificateSupport certificateSupport,
         boolean clientMode, 
         boolean exportLimited, 
         boolean srvGatedCryptoOn,
         boolean ecdhRawMode, 
         int[] ellipticCurves,
         int[] pointFormats,
         boolean needClientAuth,
         String[] clientAuthModes,
         String[] sni,
         String[] saha,
         TLSContextPolicy policy,
         int maxFragmentLength,
         boolean isTruncatedHmac,
         byte[] pskParam,
         TLSRenegotiationPolicy renegotiationPolicy)
   {
      
      // This check runs before any field is assigned, so a null stream leaves no half-built
      // handlers behind.
      if (in == null || out == null) {
         throw new NullPointerException("Neither in nor out can be null");
      }

      this.system = system;
      this.protocolVersion = protocolVersion;
      this.sessionDB = sessionDB;
      this.enabledCipherSuites = enabledCipherSuites;
      this.authenticatedCipherSuites = authenticatedCipherSuites;
      // Goes through setKeyManager so that the protected wrapper is built at the same time.
      setKeyManager(keyManager);
      
      this.trustManager = trustManager;
      this.certificateSupport = certificateSupport;
      this.peerID = peerID;
      this.client = clientMode;
      this.exportLimited = exportLimited;
      this.srvGatedCryptoOn = srvGatedCryptoOn;
      this.systemOut = out;
      // Builds a new policy object from the one passed in, rather than storing the caller's
      // reference.
      this.renegotiationPolicy = new TLSRenegotiationPolicy(renegotiationPolicy);

      // Each handler receives this connection. The handshake handler must exist before the
      // setClient call at the end of the constructor, because setClient resets its state.
      alertHandler = new AlertHandler(this);

      handshakeHandler = new HandshakeHandler(this, certificateSupport);

      writeHandler = new WriteHandler(this, out);

      readHandler = new ReadHandler(this, in);
      
      handshakeHandler.setSupportedCurves(ellipticCurves);
      handshakeHandler.setSupportedPointFormats(pointFormats);
      this.needClientAuth = needClientAuth;
      handshakeHandler.setSupportedClientAuthModes(clientAuthModes);
      handshakeHandler.setECDHinRawMode(ecdhRawMode);
      handshakeHandler.setServerNameIndication(sni);
      handshakeHandler.setSignatureHashAlgorithms(saha);
      handshakeHandler.setContextPolicy(policy);
      handshakeHandler.setMaxFragmentLength(maxFragmentLength);
      handshakeHandler.setTruncatedHmac(isTruncatedHmac);
      handshakeHandler.setPSKParam(pskParam);
      
      // This line must follow the SessionDB setting
      setClient(clientMode);

   }

   
 
   public boolean getServerGatedCrypto(){
      return this.srvGatedCryptoOn;
   }

   public boolean isClient() {
      return client;
   }

   /**
    * A client reuses the session cached under peerID only if it has the same protocol version; for
    * example, a cached session made under one version is dropped when this connection uses
    * another. A server always starts a new session with a random ID. Calling this again replaces
    * the current session and resets the handshake handler's state.
    */
   public void setClient(boolean client) {
      this.client = client;
      if (client) {
         session = (TLSSessionImpl)sessionDB.get(peerID);
            if (session != null){
               if(!session.getProtocolVersion().equals(this.protocolVersion)){
                  // Not allowed to resume this session
                  log(3,this,"Client forgetting session due to protocol change");
                 session = null;
               }
               else{
                   log(3,this,"Protocol matches... keeping session...");
               }
            }
         if (session == null) {
            // Reached when nothing was cached or the cached session was discarded; this client
            // session is built with the no-argument SessionID.
            session = new TLSSessionImpl(peerID, sessionDB, new SessionID());
         }
      } else {
         // The server creates a new session with a random session ID.
         session = new TLSSessionImpl(peerID, sessionDB,
               new SessionID(TLSSystem.getRandomNumberGenerator()));
      }

      // Reset the handshake state for the new mode.
      handshakeHandler.resetState();

   }

   /**
    * getKeyManager returns the manager as given, and getSafeKeyManager returns the wrapper built
    * here.
    */
   public void setKeyManager(GenericKeyManager km)
   {
      unsafeKeyManager = km;
      safeKeyManager = new ProtectedKeyManager(km);
   }

   public void setTrustManager(GenericTrustManager tm)
   {
      trustManager = tm;
   }

   public PSK getPSKUsed()
   {
      return handshakeHandler.getPSKUsed();
   }

   public GenericKeyManager getKeyManager()
   {
      return unsafeKeyManager;
   }

   public ProtectedKeyManager getSafeKeyManager()
   {
      return safeKeyManager;
   }

   public GenericTrustManager getTrustManager()
   {
      return trustManager;
   }

   public HandshakeHandler getHandshakeHandler() {
      return handshakeHandler;
   }
   

   public CertificateSupport getCertificateSupport() {
      return certificateSupport;
   }

   public WriteHandler getWriteHandler() {
      return writeHandler;
   }

   public ReadHandler getReadHandler() {
      return readHandler;
   }

   public TLSSessionDB getSessionDB() {
      return sessionDB;
   }

   /**
    * Session creation is read from and written to the current session's cache flag, not to the
    * enableSessionCreation field. A later setClient replaces that session.
    */
   public boolean getEnableSessionCreation() {
      return session.getCacheOn();
   }

   public void setEnableSessionCreation(boolean enableSessionCreation) {
      session.setCacheOn(enableSessionCreation);
   }

   public boolean isWaitForCloseNotify() {
      return waitForCloseNotify;
   }

   public void setWaitForCloseNotify(boolean waitForCloseNotify) {
      this.waitForCloseNotify = waitForCloseNotify;
   }

   public void setNeedClientAuth(boolean needClientAuth) {
      this.needClientAuth = needClientAuth;
   }

   public boolean getNeedClientAuth() {
      return needClientAuth;
   }
   
   /**
    * Turning want on also turns need on, but only while need is false. For example, with need
    * false, setWantClientAuth(true) makes both true; with need already true,
    * setWantClientAuth(false) leaves need true.
    */
   public void setWantClientAuth(boolean wantClientAuth){
       if(getNeedClientAuth()==false){
           setNeedClientAuth(wantClientAuth);
       }
       certificateSupport.setWantClientAuth(wantClientAuth);
   }
   
   public boolean getWantClientAuth(){
      return certificateSupport.getWantClientAuth();
   }


   public ProtocolVersion getProtocolVersion() {
      return protocolVersion;
   }

   public void setProtocolVersion(ProtocolVersion version) {
      this.protocolVersion = version;
   }

   /**
    * Unlike setClient, this swaps the session without resetting the handshake handler.
    */
   public void setSessionImpl(TLSSessionImpl session) {
     this.session=session;
   }

   public TLSSession getSession() {
      return session;
   }

   public TLSSessionImpl getSessionImpl() {
      return session;
   }

   public AlertHandler getAlertHandler() {
      return alertHandler;
   }

   /**
    * Each name must map to a known suite that the system reports as usable. The first name that
    * fails throws IllegalArgumentException; for example, with ["A", "B"] where B is unknown, it
    * throws before the current list is touched. An empty array clears the list, and a null array
    * throws NullPointerException.
    */
   public void setEnabledCipherSuites(String[] cipherSuites) throws IllegalArgumentException {
      Vector suites = new Vector();
      for(int i=0; i<cipherSuites.length; i++) {
         CipherSuite suite = CipherSuiteSupport.getCipherSuite(cipherSuites[i]);

         if(suite == null)
            throw new IllegalArgumentException(cipherSuites[i] + " " + Resources.getMessage("134"));

         if (!system.isCipherSuiteUsable(suite))
         {
            throw new IllegalArgumentException("Unable to use " + suite + " - check strength, export constraints and/or protocol");
         }

         suites.addElement(suite);
      }
      
      // Replace the enabled suites only after all of them were validated.
      enabledCipherSuites.removeAllElements();
      // The suites are copied into the existing vector object, so any holder of the vector
      // returned by getEnabledCipherSuitesVector sees the new list.
      for(int i=0; i<suites.size(); i++) {
         enabledCipherSuites.addElement(suites.elementAt(i));
      }

      // The authenticated list is derived from the enabled list, so it has to be rebuilt after
      // every change to the enabled list.
      resetAuthenticatedCipherSuiteSupport();
   }

   private void resetAuthenticatedCipherSuiteSupport(){
      system.resetAuthenticatedCipherSuiteSupport(
            enabledCipherSuites, authenticatedCipherSuites);
   }

   /**
    * A server that needs client authentication reports the authenticated list instead of the
    * enabled one. Descriptions are returned in vector order.
    */
   public String[] getEnabledCipherSuites() {
      Vector suites = null;
      if (!client && needClientAuth)
      {
         suites = authenticatedCipherSuites;
      }
      else
      {
         suites = enabledCipherSuites;
      }

      String[] descriptions = new String[suites.size()];

      Enumeration enumer = suites.elements();
      int i = 0;
      while(enumer.hasMoreElements()) {
         descriptions[i] = ((CipherSuite)(enumer.nextElement())).getDescription();
         i++;
      }
      return descriptions;
   }

   /**
    * Returns the field itself rather than a copy, so changes made through the returned vector
    * change this connection's suites.
    */
   public Vector getEnabledCipherSuitesVector() {
      if (!client && needClientAuth)
      {
         return authenticatedCipherSuites;
      }
      else
      {
         return enabledCipherSuites;
      }
   }

   /**
    * Starts a handshake, unless a handshake has already completed and
    * renegotiation is not permitted.
    */
   public void startHandshake() throws IOException {
      // The condition reduces to: no handshake completed yet, or the renegotiation policy permits
      // an attempt. The first handshake is therefore always allowed. A would-block from the
      // handler is logged and swallowed, leaving handshakeStarted true.
      if (handshakeComplete && isAttemptingRenegotiationPermitted() || !handshakeComplete) { // Permitted to start a handshake
         handshakeStarted = true;

         try {
            handshakeHandler.startHandshake();
         } catch (HandshakeWouldBlockException e) {
            SSLLog.log(3, this, e);
         }
      } else { // Not permitted to start a handshake
         SSLLog.log(3, this, "Ignoring startHandshake call - renegotiation is not permitted.");
      }
   }

   /**
    * Returns normally even when reading would block, which is logged at level 4; callers can check
    * isHandshakeComplete to see whether the handshake finished.
    */
   public void completeHandshake() throws IOException {
   
      // Start a handshake.
      if (!handshakeStarted) {
         startHandshake();
      }
   
      // Read data until the handshake has been completed.
      try {
         readHandler.readUntilHandshakeComplete();
      } catch (HandshakeWouldBlockException e) {
         SSLLog.log(4, this, e);
      }
   }

   /**
    * Tells whether the handshake has completed.
    */
   public boolean isHandshakeComplete() {
      return handshakeComplete;
   }

   public boolean isCloseNotifyReceived() {
      return closeNotifyReceived;
   }
   
   public void setHandshakeComplete(boolean handshakeComplete) {
      // The counter is incremented before the argument is checked, so a call with false is counted
      // too.
      numberOfCompletedHandshakes++;

      // Protect against long overflow
      if (numberOfCompletedHandshakes < 0) {
         // Incrementing past Long.MAX_VALUE wraps to a negative value, which is caught here and
         // pinned back to the maximum.
         numberOfCompletedHandshakes = Long.MAX_VALUE;
      }
      
      // Initialize application data flags for the next handshake.
      applicationDataRecordsSentThisHandshake = false;
      applicationDataRecordsReceivedThisHandshake = false;
      
      this.handshakeComplete = handshakeComplete;

      // If the handshake has now completed then fire off any events required.
      if (handshakeComplete) {

         // Give notice of handshake completion.
         TLSHandshakeCompletedEvent event = 
            new TLSHandshakeCompletedEvent(this);
         // Listeners run synchronously on the caller's thread. An exception thrown by one listener
         // stops the remaining listeners and the audit entry.
         for (int i=0; i<handshakeCompletedListeners.size(); i++) {            
            ((TLSHandshakeCompletedListener)handshakeCompletedListeners
                  .elementAt(i)).
               handshakeCompleted(event);
         }

         SSLAuditor.audit(this,"Completed handshake");

      } 
   }


   public void setCertificateCallbackRef(Object certificateCallbackRef) { 
      this.certificateCallbackRef=certificateCallbackRef;
   }
   
   public Object getCertificateCallbackRef() { 
      return certificateCallbackRef;
   }


   /**
    * Close this connection. This sends a close notify, closes the handlers
    * as appropriate and zeroizes the premaster secret, the security
    * parameters and the ephemeral EC private key.
    */
   public void close() throws IOException {
      // write close notify alert
      try {
         // The closed flag makes sure the close notify is written at most once per connection.
         if (!closed) {
            closeWriteHandler();
         }
         
         // SSL v2 has no close notify, so its read side is always closed here. Other versions keep
         // the read side open while they wait for the peer's close notify.
         if (protocolVersion.equals(ProtocolVersion.SSL20)) {
            closeReadHandler();
         } else {
            if(waitForCloseNotify==false){
                closeReadHandler();
            }
         }
         
      } catch (HandshakeWouldBlockException e) {
         SSLLog.log(3, this, e);
      }

      // This runs even when closing the write side would block, because that exception is caught
      // above. An IOException, however, leaves this method before this point, and closed stays
      // false.
      if (handshakeHandler != null) {
         // Don't zeroize the premaster secret for SSL v2.
         if (!(getProtocolVersion()).equals(ProtocolVersion.SSL20)){
            handshakeHandler.zeroizePremasterSecret();
         }
         
         // zeroize the security parameters
         handshakeHandler.zeroizeSecurityParameters();

         // Zeroize the ephemeral EC private key, but not a fixed key exchange key.
         if (handshakeHandler.getKeHandler() != null){
            // Only an ephemeral key exchange key of the ECCpresso type is cleared, by filling the
            // array returned by getExp with zeros. Other key types and fixed keys are left alone.
            if(!handshakeHandler.getKeHandler().isKeFixed()){
               PrivateKey privateKey = handshakeHandler.getKeHandler().getMyPrivate();
               if(privateKey != null && privateKey instanceof ECCpresso_ECPrivateKey){
                  ECCpresso_ECPrivateKey pk = (ECCpresso_ECPrivateKey)privateKey;
                  byte[] exp = pk.getKey().getExp();
                  Arrays.fill(exp, (byte)0);
               }
            }
         }

      }
      closed = true;

      SSLLog.log(3, this, "Connection closed.");   
   }


   public boolean isClosed() {
      return closed;
   }

   public OutputStream getOutputStream() {
      return new OutputSSLIOStreamWrapper(writeHandler);
   }

   public InputStream getInputStream() {
      return new InputSSLIOStreamWrapper(readHandler);
   }

   public OutputSSLIO getOutputSSLIO() {
      return writeHandler;
   }

   public InputSSLIO getInputSSLIO() {
      return readHandler;
   }
   
   /**
    * Closes the WriteHandler for this connection, sending a close notify alert.
    * This WriteHandler will no longer be open for writing.
    */
   public void closeWriteHandler() throws IOException, HandshakeWouldBlockException{
      // Returns at once if the write handler is already closed, so repeated calls do nothing.
      if (!writeHandler.isOpen())
      {
         return ;
      }
      
      // Write close notify alert.
      Message closeAlert = new Alert(1, 0);

      // SSL v2 sends no close alert; its write handler is closed without one.
      if (!protocolVersion.equals(ProtocolVersion.SSL20)) {
         try {


            writeHandler.write(closeAlert);
            
            writeHandler.flushOutput();
            
            closeNotifySent = true;
         } catch (IOException e) {
            // A write failure is tolerated only after the peer's close notify has arrived, when
            // the peer may already have gone away.
            if (!closeNotifyReceived) {
               throw e;
            }
         } catch (HandshakeWouldBlockException e) {
            if (!closeNotifyReceived) {
               throw e;
            }
         }
      }
      
      writeHandler.close();
         
         
      try {
         // Wait for close notify to be received
         if (!protocolVersion.isSSL20()) {
            if(waitForCloseNotify){
               if (!closeNotifyReceived) {
                  // The byte read is discarded. The read is there to process incoming records
                  // until fireAlertReceived sets closeNotifyReceived.
                  readHandler.read(new byte[1]);
               }
            }            
         }
      } catch (IOException e) {
         throw e;
      }

   }
   
   /**
    * Closes the ReadHandler for this connection.  It will not be open for reading.
    */   
   public void closeReadHandler(){
      readHandler.close();

   }
   
/**
 * This method fully closes the connection, both reading and writing, and invalidates
 * the session.  Subsequently nothing should be read or written to/from this
 * connection.
 *
 */
   public void drop() {
      // Closes both directions without sending any alert, and invalidates the session so that it
      // cannot be resumed.
      writeHandler.close();
      readHandler.close();
      session.invalidate();
      closed = true;
   }
   
   public void enforceSessionStatusAfterUnexpectedClose() {
      // A session whose handshake never finished is always invalidated. A completed one is kept
      // unless no close notify was received on a non-SSL v2 connection and the property is set.
      if (!isHandshakeComplete()) {
         session.invalidate();
      }
      else {
         // Without a close notify, the session is only invalidated when the
         // requireCloseNotify system property is set.
         ProtocolVersion protocolVersion = getProtocolVersion();
         if (!protocolVersion.equals(ProtocolVersion.SSL20) && !closeNotifyReceived){
            String property = System.getProperty("com.zalmerix.tls.session.requireCloseNotify", "false");
            property = property.toLowerCase();
            // The comparison ignores case, so "TRUE" invalidates the session; an unset property
            // defaults to "false" and keeps it.
            boolean requireCloseNotify=property.equals("true");
            if(requireCloseNotify){
               session.invalidate();
            }
         }
      }
   }
   
   /**
    * The alert is written and flushed, then audited. A severity of 2 marks the event fatal. Unless
    * the event is marked ignored, the connection is dropped and fireException throws, so this
    * method returns only for ignored events.
    */
   public AlertEvent fireAlertSent(Alert alert, String description)
   throws IOException, HandshakeWouldBlockException {
      writeHandler.write(alert);
      writeHandler.flushOutput();
      AlertEvent event = new AlertEvent(this, 
               (alert.getSeverity() == 2),
               alert.getAlertType(), description);
      SSLAuditor.audit(handshakeHandler.getConnectionImpl(), event);

      
      if(event.getType() == 0) {
         closeNotifySent = true;
      }
      
      if(!event.isIgnored()) {
         drop();
         fireException(event);
      }
      return event;
   }

   public AlertEvent fireAlertReceived(Alert alert) throws IOException {
      AlertEvent event = new AlertEvent(this,
               (alert.getSeverity() == 2),
               alert.getAlertType(), "Alert Received.");
      
      // A fatal alert drops the connection and always throws, so the checks below run only for
      // warning alerts.
      if(event.isFatal()) {
         drop();
         fireException(event);
      }
      if (event.getType() == 100) {
         SSLLog.log(3, this, "Received NO_RENEGOTIATION");
         handshakeHandler.noRenegotiationAlertReceived();
         
         // The peer refused to renegotiate.
         if (handshakeStarted) {
            // Clearing this lets the next completeHandshake call start a fresh handshake after the
            // peer refused to renegotiate.
            handshakeStarted = false;
         }
      }
      if (event.getType() == 0){
         closeNotifyReceived = true;
      }
      return event;
   }


   public void addHandshakeCompletedListener(TLSHandshakeCompletedListener listener) {
      handshakeCompletedListeners.addElement(listener);
   }

   public void removeHandshakeCompletedListener(TLSHandshakeCompletedListener listener) {
      handshakeCompletedListeners.removeElement(listener);
   }

   /**
    * There is no way to clear this flag once it is set.
    */
   public void setDebugFlag(){
      this.debugFlag = true;
      handshakeHandler.setDebugFlag();
   }

   public boolean returnDebugFlag(){
      return debugFlag;
   }

    public void setLogging(PrintStream out, int verboseLevel)
   {
      // Each call replaces the per-connection logger with a new default implementation; after
      // that, the connection no longer logs through SSLLog.
      customLogging=new DefaultSSLLogImplementation();
      customLogging.setLogPrintStream(out);
      customLogging.setLogVerboseLevel(verboseLevel);
   }
   
    public PrintStream getLoggingPrintStream(){
       return getLogPrintStream();
    }
    
    public int getLoggingVerboseLevel(){
      return getLogVerboseLevel();
    }

   
   /**
    * Sets whether the handshake emulates the "calculation of MAC" rollback bug.
    */
   public void setHandshakeRollBackBug(boolean rollBackBug)
   {
      getHandshakeHandler().setHandshakeRollBackBug(rollBackBug);
   }


   /**
    * Returns true, if the handshake is emulating the "calculation of
    * MAC" rollback bug.
    */
   public boolean getHandshakeRollBackBug()
   {
      return getHandshakeHandler().getHandshakeRollBackBug();
   }


   //----------------------------------------------------------------------
   public void fireException(AlertEvent event) throws IOException{
      // Every branch throws, so this method never returns normally. For example, type 41 gives
      // SSLPeerUnverifiedException, types 0 and 90 give SSLException, and an unlisted type such as
      // 99 gives SSLProtocolException.
      switch(event.getType()) {
         // General
         case 0:
         case 90:
            throw new SSLException(event.toString());

         // Protocol-level
         case 10:
         case 20:
         case 21:
         case 22:
         case 30:
         case 50:
         case 51:
         case 80:
            throw new SSLProtocolException(event.toString());

         // Handshake-level
         case 40:
         case 47:
         case 49:
         case 60:
         case 70:
         case 71:
         case 100:
            throw new SSLHandshakeException(event.toString());

         case 41:
            throw new SSLPeerUnverifiedException(event.toString());

         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 48:
           throw new SSLKeyException(event.toString());

         // Anything else
         default:
           throw new SSLProtocolException(event.toString());
      }
   }

   /**
    * This method returns the master secret for the current session.
    * 
    * @return the master secret for the current session
    */ 
   public byte[] getMasterSecret()
   {
      return handshakeHandler.getMasterSecret();
   }


   /**
    * Get the client random value for the current session.
    */
   public byte[] getClientRandom()
   {
      return handshakeHandler.getClientRandom();
   }


   /**
    * Gets the server random value for the current session.
    */
   public byte[] getServerRandom()
   {
      return handshakeHandler.getServerRandom();
   }

   /**
    * Calculates the TLS PRF with "label" as the label passed into the PRF.
    * 
    * @param label the label for the TLS PRF to use
    * @param numBytes the number of bytes of TLS PRF output
    * 
    * @return Returns the calculated TLS PRF
    */
   public byte[] PRF(byte[] label, int numBytes) throws NoSuchAlgorithmException
   {
      // The PRF is recomputed on each call from the handshake handler's current master secret and
      // both randoms, using its temporary HMAC objects; numBytes sets the output length.
      return SecurityParameters.TLS_PRF(
            getMasterSecret(), label, 
            getClientRandom(), getServerRandom(), numBytes,
            handshakeHandler.getTempHmacMd5(),
            handshakeHandler.getTempHmacSha());
   }

   /**
    * Sends an alert with the given alert level and code.  The alert level
    * must be 1 (warning) or 2 (fatal).
    * 
    * Throws an IOException if an attempt is made to send an unsupported alert.
    * 
    */
   public void sendAlert(int alertLevel, int alertCode) throws IOException
   {
      // Alerts are not supported before SSL v3.
      if (protocolVersion.getMajor() < 3) { // Version is SSL v2 or lower
         throw new IOException(Resources.getMessage("133"));
      }
      
      // The checks run in this order: protocol major version, alert level, known alert code, then
      // codes allowed for this version. The first check that fails throws IOException and nothing
      // is sent.
      if (alertLevel != 1 && 
          alertLevel != 2) {
         throw new IOException(Resources.getMessage("255"));
      }
      
      // before we go any further check to see if the alert to be sent is
      // legal
      switch (alertCode) {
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
            break;
         default:
            throw new IOException(Resources.getMessage("254"));
      }
      
      // is the alert legal for this version of the protocol? 
      if (!protocolVersion.getDescription().equals("TLS1")) {         
         switch (alertCode) {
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
         }
      } else {
         switch (alertCode) {
            case 41:
               throw new IOException(Resources.getMessage("254"));               
         }
      }
      
      // the alert has been verified, send the alert
      Alert alert = new Alert(alertLevel, alertCode);
      try {
         // A would-block while sending is logged and swallowed, so the caller cannot tell whether
         // the alert went out.
         getWriteHandler().fireAlert(alert);
      } catch (HandshakeWouldBlockException e) {
         SSLLog.log(3, this, e);
      }
   }
   
   public void setWriteFragmentLength(int fragmentLength) {
      // The fragment length is passed straight to the write handler's message encryptor.
      getWriteHandler().getMessageEncryptor().setWriteFragmentLength(fragmentLength);
   }
   
   // 20 is the Finished handshake message type.
   public boolean isFinishedSent() {
      // True only while the handshake handler reports Finished as its last message type; any later
      // handshake message makes it false again.
      if (handshakeHandler.getLastMessageType() == 20)
         return true;
      else
         return false;
   }
   
   public boolean isFinishedReceived() {
      if (handshakeHandler.getLastReceivedMessageType() == 
         20)
         return true;
      else
         return false;
   }
   
   public boolean hasPendingBytes() {
      return systemOut.hasPendingBytes();
   }


   public void flushNetworkData() throws IOException {
      systemOut.flush();
   }

   public TLSSystem getTLSSystem() {
      return system;
   }
   
   
   // Add an extension handler
   public void addExtensionHandler (String extensionName, 
         ExtensionHandler handler) {
      handshakeHandler.addExtensionHandler(extensionName, handler);
   }
   
   
   // Add a warning handler to handle warnings
   public void addWarningHandler(WarningHandler warningHandler) {
      handshakeHandler.addWarningHandler(warningHandler);
   }

   public void setEccDraftCompatibility(int draft) {
      handshakeHandler.setEccDraftCompatibility(draft);
   }
   
   public int getEccDraftCompatibility() {
      return handshakeHandler.getEccDraftCompatibility();
   }
   
   public ProtocolNumbers getProtocolNumbers() {
      return handshakeHandler.getProtocolNumbers();
   }
   
   public void setProtocolNumbers(ProtocolNumbers protocolNumbers) {
      handshakeHandler.setProtocolNumbers(protocolNumbers);
   }


   public boolean isCloseNotifySent() {
      return closeNotifySent;
   }
   
   public void setHandshakeRollBackBugVerbose(boolean handshakeRollBackBugVerbose){
      handshakeHandler.setHandshakeRollBackBugVerbose(handshakeRollBackBugVerbose);
   }
   
   public boolean getHandshakeRollBackBugVerbose(){
      return getHandshakeHandler().getHandshakeRollBackBugVerbose();
   }

   //-----------------------------------------------------------------------
   // Compatibility with javax.net.ssl
   
   public String[] getEnabledProtocols() {
      return protocolVersion.getEnabledProtocols();
   }
   
   public String[] getSupportedProtocols() {
      return protocolVersion.getEnabledProtocols();
   }
   
   public String[] setEnabledProtocols(String[] protos) {
      return protocolVersion.getEnabledProtocols();
   }
   
   //---------------------------------------------------------------------------
   // Logging, using the connection's own logging if set, else SSLLog.

   public PrintStream getLogPrintStream() {
      // The same rule applies to every logging method below: the per-connection logger is used
      // when one is set, otherwise SSLLog.
      return customLogging != null ? customLogging.getLogPrintStream() : SSLLog.getLogPrintStream();
   }

   public void log(int level, Object object, Throwable throwable) {
      if (customLogging != null) {
         customLogging.log(level,object,throwable);
      } else {
         SSLLog.log(level,object,throwable);
      }
   }

   /**
    * Keeps the current verbose level, read from the custom logger or from SSLLog, and installs a
    * new custom logger with the given stream.
    */
   public void setLogPrintStream(PrintStream out) {
      int verboseLevel= getLogVerboseLevel();
      setLogging(out, verboseLevel);
   }

   public void setLogVerboseLevel(int verboseLevel) {
      // Keeps the current stream and installs a new custom logger with the given level.
      PrintStream out= getLoggingPrintStream();
      setLogging(out,verboseLevel);
   }

   public int getLogVerboseLevel() {
      return customLogging != null ? customLogging.getLogVerboseLevel() : SSLLog.getLogVerboseLevel();
   }

   public void log(int verboseLevel, Object source, Object message, Throwable throwable) {
      if (customLogging != null) {
         customLogging.log(verboseLevel,source,message,throwable);
      } else {
         SSLLog.log(verboseLevel,source,message,throwable);
      }
   }

    public void log(int verboseLevel, Object source, Object message) {
      if (customLogging != null) {
         customLogging.log(verboseLevel,source,message);
      } else {
         SSLLog.log(verboseLevel,source,message);
      }
    }

    public boolean willLog(int verboseLevel, Object source) {
      if (customLogging != null) {
         return customLogging.willLog(verboseLevel,source);
      } else {
         return SSLLog.willLog(verboseLevel,source);
      }
    }

   public void setMaximumPaddingLength(int maximumPaddingBytes) {
      int newMax;
      // Clamps the value to 0..255; for example, 300 becomes 255, -5 becomes 0, and 17 is kept as
      // it is.
      if (maximumPaddingBytes > 255)
         newMax=255;
      else if (maximumPaddingBytes < 0)
         newMax = 0;
      else
         newMax=maximumPaddingBytes;
      maximumPaddingLength = newMax;
   }

   
   public int getMaximumPaddingLength() {
      return maximumPaddingLength;
   }


   public Boolean isForceCorruptedVerifyData() {
      return forceCorruptedVerifyData;
   }

   public Boolean isForceSkipVerifyDataCheck() {
      return forceSkipVerifyDataCheck;
   }
   
   public boolean isInitialHelloAcceptable(boolean secureConnection) {
      // When an override is set it is returned unchanged, and usingRenegotiationProtection is not
      // touched.
      if (forceInitialHelloAcceptable != null) {
         return forceInitialHelloAcceptable;
      } 
      
      if ( (secureConnection && renegotiationPolicy.isSecureConnectionAllowed()) ||
           (!secureConnection && renegotiationPolicy.isInsecureConnectionAllowed()) ) {
         // The secure or insecure choice is recorded only when the hello is accepted. A rejected
         // hello leaves the previous value in place.
         usingRenegotiationProtection = secureConnection;
         return true;
      }
      
      return false;
   }
   
   /**
    * Alert level, alert type and text returned by the renegotiation checks for the caller to
    * report.
    */
   public static class SeverityTypeMessage {
      public int severity;
      public int type;
      public String message;
      
      public SeverityTypeMessage(int severity, int type, String message) {

         this.severity = severity;
         this.type = type;
         this.message = message;
      }
   }
   
   /*
    * Decides whether a renegotiation hello is acceptable. Returns null if it
    * is, otherwise the alert level, type and message to report.
    */
   public SeverityTypeMessage isRenegotiationHelloAcceptable(boolean secureConnection){
      if (forceRenegotiationHelloAcceptable != null) {
         if (forceRenegotiationHelloAcceptable) {
            return null;
         } else {
            return renegFail("forced");
         }
      }
      
      // This check comes before the policy checks, so switching between secure and insecure fails
      // fatally even when the policy allows all renegotiation.
      if (secureConnection != usingRenegotiationProtection) {
         String message = "Attempt to switch from secure connection: " + usingRenegotiationProtection + " to: " + secureConnection;
         SSLLog.log(3, this, message);
         return renegFail(message);
      }
      
      if (renegotiationPolicy.isAllRenegotiationAllowed()) {
         return null;
      }

      if (renegotiationPolicy.isAllRenegotiationDisabled()) {
         return renegWarn("All renegotiation disabled");
      }
      
      if (renegotiationPolicy.isInsecureRenegotiationDisabled() && !secureConnection) {
         return renegWarn("Insecure renegotiation disabled");
      }
      
      // anyApplicationData covers the whole connection, not only the current handshake, so data
      // sent before an earlier renegotiation still counts.
      if (renegotiationPolicy.isInsecureRenegotiationAfterAppDataDisabled() && 
            !secureConnection && anyApplicationData()) {
         return renegWarn("Insecure renegotiation disabled after app data");
      }
      
      // For example, a secure hello under a policy that only disables insecure renegotiation
      // passes every check and reaches this point.
      return null;
   }
   
   // Fatal handshake_failure
   private SeverityTypeMessage renegFail(String message) {
      return new SeverityTypeMessage(2, 40, message);
   }
   
   // Warning no_renegotiation, or fatal on SSL v3.0
   private SeverityTypeMessage renegWarn(String message) {      
      // The version is read from the handshake handler. On SSL v3.0 the refusal becomes a fatal
      // handshake failure instead of a warning of type 100.
      if (handshakeHandler.getProtocolVersion().equals(ProtocolVersions.SSL30)) {
         return renegFail(message);
      } else {
         return new SeverityTypeMessage(1, 100, message);
      }
   }
   
   /**
    * Uses the same order as isRenegotiationHelloAcceptable, but with the recorded
    * usingRenegotiationProtection instead of a new hello's state, and without the check for a
    * switch between secure and insecure.
    */
   public boolean isAttemptingRenegotiationPermitted() {
      if (forceAttemptingRenegotiationPermitted != null) {
         return forceAttemptingRenegotiationPermitted;
      }
      
      if (renegotiationPolicy.isAllRenegotiationAllowed()) {
         SSLLog.log(3, this, "Attempting renegotiation permitted - all");
         return true;
      }
      
      if (renegotiationPolicy.isAllRenegotiationDisabled()) {
         SSLLog.log(3, this, "Attempting renegotiation disabled - all");
         return false;
      }
      
      if (renegotiationPolicy.isInsecureRenegotiationDisabled() &&
            !usingRenegotiationProtection) {
         SSLLog.log(3, this, "Attempting renegotaition disabled - insecure connection - " +
               "and insecure renegotiation disabled");
         return false;
      }
      
      if (renegotiationPolicy.isInsecureRenegotiationAfterAppDataDisabled() &&
            !usingRenegotiationProtection && anyApplicationData()) {
         SSLLog.log(3, this, "Attempting renegotiation denied: insecure connection" +
               " - and app data sent");
         return false;
      }
         
      SSLLog.log(3, this, "Attempting renegotiation permitted." + 
            " Secure connection: " + usingRenegotiationProtection + 
            " App data: " + anyApplicationData());
      
      return true;
   }
   
   public TLSRenegotiationPolicy getRenegotiationPolicy() {
      return renegotiationPolicy;
   }
   
   /**
    * Builds the policy from an int value; the object overload below rejects null and calls
    * validate before storing.
    */
   public void setRenegotiationPolicy(int policy) {
      this.renegotiationPolicy = new TLSRenegotiationPolicy(policy);
   }
   
   public void setRenegotiationPolicy(TLSRenegotiationPolicy policy) {
      if (policy == null) {
         throw new IllegalArgumentException("NULL");
      } else {
         policy.validate();
         this.renegotiationPolicy = policy;
      }
   }

   public void recordApplicationData(boolean receiving) throws IOException {
      // Sets both the connection-wide flag and the per-handshake flag for the direction. Only
      // setHandshakeComplete clears the per-handshake flags.
      if (receiving) {
         applicationDataRecordsReceived = true;
         applicationDataRecordsReceivedThisHandshake = true;
      } else { // Sending
         this.applicationDataRecordsSent = true;
         applicationDataRecordsSentThisHandshake = true;
      }
   }

   public boolean anyApplicationDataThisHandshake() {
      return applicationDataRecordsReceivedThisHandshake || 
             applicationDataRecordsSentThisHandshake;
   }
   
   public boolean anyApplicationData() {
      return applicationDataRecordsReceived 
          || applicationDataRecordsSent;
   }

   public long getNumberOfCompletedHandshakes() {
      // Logs at level 3 on every call, including the calls made from the two methods below.
      SSLLog.log(3, this, "Number of complete handshakes: " + numberOfCompletedHandshakes);
      return numberOfCompletedHandshakes;
   }

   /**
    * Returns false when the policy disallows secure connections. A server sends the extension only
    * on a protected connection. A client sends it when renegotiating a protected connection, and
    * otherwise unless the policy prefers SCSV; for example, a first client handshake with
    * isSendSCSV false sends the extension.
    */
   public boolean getSendRenegotiationIndicationExtension(boolean isServer) {
      if (forceSendRenegotiationIndicationExtension != null) {
         return forceSendRenegotiationIndicationExtension;
      }
      
      if (!renegotiationPolicy.isSecureConnectionAllowed()) {
         return false;
      }
      
      if (isServer) {
         // The server only sends it when the connection is protected
         return usingRenegotiationProtection;
      }
      
      if (getNumberOfCompletedHandshakes() > 0 && usingRenegotiationProtection) {
         return true;
      }
         
      return !renegotiationPolicy.isSendSCSV();
   }
      
   public boolean getSendSCSVRenegotiationProtection(boolean isSSL2) {
      if (forceSendSCSVRenegotiationProtection != null) {
         return forceSendSCSVRenegotiationProtection;
      }
      
      if (!renegotiationPolicy.isSecureConnectionAllowed()) {
         return false;
      }
      
      // Once a protected handshake has completed, renegotiations use the extension, so SCSV is not
      // sent.
      if (getNumberOfCompletedHandshakes() > 0 && usingRenegotiationProtection) {
         return false;
      }
      
      // SSL v2 hellos and SSL v3.0 always get SCSV; other versions get it only if the policy asks.
      // For example, a first SSL v3.0 client hello with isSendSCSV false sends both SCSV and the
      // extension.
      return isSSL2 || protocolVersion.isSSL30() ||
             renegotiationPolicy.isSendSCSV();
   }

   public Boolean isForceNullVerifyData() {
      return forceNullVerifyData;
   }
   
   public Boolean isForceBadLengthVerifyData() {
      return forceBadLengthVerifyData;
   }

   public boolean isUsingRenegotiationProtection() {
      return usingRenegotiationProtection;
   }
   
   public boolean getReadMinimalData() {
      // Delegates to the system object.
      return system.getReadMinimalData();
   }
   
   public int getMinDHKeySize(){
      return this.minDHKeySize;
   }
   
   public void setMinDHKeySize(int min){
      // Negative values are clamped to 0, which is also the default.
      this.minDHKeySize = (min < 0) ? 0 : min;
   }
}
