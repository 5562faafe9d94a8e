/*
 * Runs one side of a handshake for a TLSConnectionImpl and holds the state that must carry over
 * between its messages. initState picks the first HandshakeState for this side and creates the MD5
 * and SHA transcript hashes, so it must run before any message is sent or received.
 * processHandshakeStep then sends the client hello or, on a server, a hello request. Incoming
 * bytes go through processRecords or processHandshakeBytes to dispatchMessage, which checks
 * Finished messages, feeds the transcripts and hands each message to the current state. States
 * call back into the setters, computeMasterSecret, createKeyMaterial and the cipher-state methods
 * to derive keys and switch the record layer, and completeHandshake saves the session.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.handshake.MapCipher;
import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.SSLException;
import com.zalmerix.net.ssl.SSLProtocolException;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.AlgorithmConstants;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.ciphersuite.KeyBlockGenerator;
import com.zalmerix.tls.connection.ConnectionEvent;
import com.zalmerix.tls.connection.KeyManager;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.connection.SessionId;
import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.connection.TLSSessionImpl;
import com.zalmerix.tls.event.TLSAlertException;
import com.zalmerix.tls.record.ChangeCipherSpec;
import com.zalmerix.tls.record.CipherState;
import com.zalmerix.tls.record.RecordOutputStream;
import com.zalmerix.tls.protocol.alert.Alert;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.SslPads;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Vector;

public final class HandshakeContext implements ProtocolVersions, SslPads,AlgorithmConstants {
    /**
     * Type of the last message passed to sendMessage; 0 until the first one is sent.
     */
    private int lastMessageType;
    private boolean isResumed;
    private boolean isResumable;
    /**
     * Version used when building hellos; it starts as the connection's version and, on
     * SSL2-compatible clients, is replaced by a resumed session's version.
     */
    private ProtocolVersion protocolVersion;
    private TLSConnectionImpl connection;
    /**
     * Running transcript hashes over every hashed message sent or received (see updateHashes);
     * they are read only through clones, so the running state keeps accumulating.
     */
    private HashEngine md5Hash;
    private HashEngine shaHash;
    private KeyManager peerInfo;

    //Certificate info
    private Principal[] trustedIssuers;
    private X509Certificate[] peerCertificates;
    private X509Certificate localCertificate;

    //state we need to keep around
    private byte[] keyExchangeData;
    /**
     * IV length that only the SSL2 key-block generator receives; 16 by default, and set to 16
     * again when an SSL2-compatible hello is sent.
     */
    private int ivLength;
    private KeyBlockGenerator keyMaterial;
    private ProtocolVersion pendingSecurity;
    private byte[] sessionId;
    private byte[] finishedData;
    /**
     * If index 0 is set, the next client hello starts a renegotiation; index 1 records that one
     * has started, which lifts the exportable-only filter in getEnabledCipherSuites.
     */
    private boolean[] renegotiationFlags;
    public static final int SEND_NONE = 0;
    public static final int SEND_PENDING = 1;
    /**
     * Handler for incoming non-alert messages; replaced by initState, processHandshakeStep and
     * setState.
     */
    private HandshakeState currentState;
    /**
     * Bytes of a handshake message that was cut off at the end of an earlier processRecords call;
     * empty when nothing is pending.
     */
    private MarkingInputStream pendingInput;
    private boolean closeRequested;
    private byte[] spareBuffer;
    /**
     * Input to computeMasterSecret; for SSL2 it becomes the master secret unchanged.
     */
    private byte[] preMasterSecret;
    private byte[] masterSecret;
    private CipherSuite cipherSuite;
    private boolean authPending;

    //Constructor
    public HandshakeContext(TLSConnectionImpl connection, KeyManager peerInfo) {
            // protocolVersion is copied from the connection once here and changes only through
            // setProtocolVersion; cipherSuite stays CipherSuites.NULL until a state sets the
            // negotiated suite.
            this.renegotiationFlags = new boolean[2];
            this.isResumable = false;
            this.isResumed = false;
            this.currentState = null;
            this.pendingInput = new MarkingInputStream(new byte[0]);
            this.sessionId = null;
            this.keyExchangeData = null;
            this.spareBuffer = null;
            this.preMasterSecret = null;
            this.masterSecret = null;
            this.cipherSuite = CipherSuites.NULL;
            this.closeRequested = false;
            this.authPending = false;
            this.ivLength = 16;
            this.lastMessageType = 0;
            this.connection = connection;
            this.peerInfo = peerInfo;
            this.protocolVersion = connection.getVersion();
            this.renegotiationFlags[1] = this.renegotiationFlags[0] = false;
    }

    //state methods
    public void requestClose() {
        this.closeRequested = true;
    }

    public boolean isCloseRequested() {
        return this.closeRequested;
    }

    public void setLocalCertificate(X509Certificate localCert){
        this.localCertificate = localCert;
    }

    public X509Certificate getLocalCertificate(){
        return this.localCertificate;
    }

    public int getLastMessageType(){
        return this.lastMessageType;
    }

    public void setAuthPending(boolean pending){
        this.authPending = pending;
    }

    public boolean isAuthPending(){
        return authPending;
    }
    /**
     * Moves to the first state for this side: a client to ServerHelloState, a server to
     * ServerHandshake. Each side may start only from no state or from the other side's starting
     * state; any other current state is rejected with IllegalArgumentException.
     */
    public void initState() {
        if (this.isClient() && (this.currentState == null || this.currentState instanceof ServerHandshake)) {
            this.currentState = new ServerHelloState(this);
        } else if (!this.isClient() && (this.currentState == null || this.currentState instanceof ServerHelloState)) {
            this.currentState = new ServerHandshake(this);
        } else {
            throw new IllegalArgumentException(Resources.getMessage("12"));
        }

        // Both engines are replaced on every call, so a new handshake's transcript holds none of
        // the previous handshake's messages.
        try {
            this.md5Hash = HashEngine.getInstance("MD5");
            this.shaHash = HashEngine.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
        }
    }
    /**
     * Sends the opening message of a handshake. A client must be in ServerHelloState, which
     * initState sets; a server has no such precondition.
     */
    public void processHandshakeStep() throws IOException, TLSAlertException {
        if (this.isClient() && !(this.currentState instanceof ServerHelloState)) {
            throw new IllegalStateException();
        } else {
            byte[] challenge;
            TLSSessionImpl sess;
            if (this.isClient()) {
                this.currentState = new ClientHandshakeHandler(this);
                CipherSuite[] suites = this.getEnabledCipherSuites();
                sess = this.getSessionInfo();
                // A non-empty cached session ID means resumption is tried. The cached suite must
                // still be among the connection's active suites; otherwise the lookup or the check
                // throws NoSuchAlgorithmException and the session is dropped.
                if (!sess.getSessionId().isEmpty()) {
                    try {
                        CipherSuite old = CipherSuiteRegistry.getSuiteByName(sess.getCipherSuite());
                        if (!this.connection.getActiveSuites().contains(old)) {
                            throw new NoSuchAlgorithmException();
                        }

                        // For an SSL2-compatible hello, the resumed session's version replaces
                        // both this handshake's version and the connection's.
                        if (this.protocolVersion.isV2Compatible()) {
                            ProtocolVersion sessionVersion = sess.getProtocolVersion();
                            this.setProtocolVersion(sessionVersion);
                            this.connection.setVersion(sessionVersion);
                        }

                        this.protocolVersion.resetSendVersion();
                    } catch (NoSuchAlgorithmException e) {
                        // The stale session is removed from the database under its peer ID and
                        // replaced by one with an empty ID, so the hello below offers no
                        // resumption.
                        this.connection.getSessionDB().remove(sess.getPeerID());
                        this.setSessionInfo(new TLSSessionImpl(sess.getPeerID(), this.getSessionDB(), new SessionId()));
                    }
                }

                if (this.protocolVersion.isV2Compatible()) {
                    // When the connection version is SSL2, at least one enabled suite must map to
                    // an SSL2 cipher. If none does, an AlertMessage is sent and flushed, then a
                    // fatal alert is raised and the step ends.
                    if (this.getConnectionVersion().equals(ProtocolVersions.SSL2)) {
                        int found = 0;

                        for(int i = 0; i < suites.length; ++i) {
                            CipherSuite suite = suites[i];
                            if (MapCipher.isSSL2Cipher(suite.getId()) == 1) {
                                found = 1;
                                break;
                            }
                        }

                        if (found == 0) {
                            this.sendMessage(new AlertMessage(1));
                            this.flushOutput();
                            this.sendFatalAlert(2, 1);
                            return;
                        }
                    }

                    // A 16-byte challenge goes into the SSL2-compatible hello. keyExchangeData is
                    // taken from that hello converted to its server-hello form, and key derivation
                    // later reads it.
                    HandshakeRandom random = new HandshakeRandom(16);
                    challenge = random.getRandomBytes();
                    ClientHelloMessage2 hello2 = new ClientHelloMessage2(this.getHandshakeParams(), suites, this.protocolVersion, challenge);
                    this.keyExchangeData = hello2.toServerHello().getCookieInfo().getBytes();
                    this.setIvLength(16);
                    this.sendMessage(hello2);
                    this.flushOutput();
                } else {
                    SessionId params = this.getHandshakeParams();
                    // A pending renegotiation request is consumed here. Index 0 is cleared and
                    // index 1 set before the suites are rebuilt, so the list is no longer limited
                    // to exportable suites. The empty session ID keeps the old session from being
                    // resumed.
                    if (this.renegotiationFlags[0]) {
                        this.renegotiationFlags[0] = false;
                        this.renegotiationFlags[1] = true;
                        suites = this.getEnabledCipherSuites();
                        params = new SessionId();
                    }

                    ClientHelloMessage hello = new ClientHelloMessage(params, suites, this.protocolVersion, new HandshakeRandom());
                    // The hello's cookie bytes become keyExchangeData, which computeMasterSecret
                    // and createKeyMaterial later read as the client random.
                    this.keyExchangeData = hello.getCookieInfo().getBytes();
                    this.sendMessage(hello);
                    this.flushOutput();
                }
            } else {
                // A server that already has a state other than ServerHandshake asks the client for
                // a new handshake. The HelloRequestMessage is written directly, so unlike with
                // sendMessage it is not hashed and lastMessageType does not change.
                if (this.currentState != null && !(this.currentState instanceof ServerHandshake)) {
                    this.connection.getOutputHandler().writeRecord(new HelloRequestMessage());
                    this.flushOutput();
                }

                this.currentState = new ServerHandshake(this);
            }

        }
    }

    /**
     * Switches the read side to the client keys by installing a new CipherState on the input
     * buffer; createKeyMaterial must have run first. An unavailable algorithm becomes the same
     * alert that sendHandshakeFailure sends.
     */
    public void sendWriteKeyExchange() throws IOException, TLSAlertException {
        try {
            CipherState state = new CipherState(this.keyMaterial.createClientCipher(), this.keyMaterial.createClientMac());
            this.connection.getInputHandler().getBuffer().setReadState(state);
        } catch (NoSuchAlgorithmException e) {
            this.sendAlertMessage(new Alert(2, 40));
        }

    }

    /**
     * The ChangeCipherSpec record is written before the write state is replaced with one built
     * from the server keys, so only records written after it use the new keys.
     */
    public void sendServerChangeCipherSpec() throws IOException, TLSAlertException {
        RecordOutputStream output = this.connection.getOutputHandler();
        output.writeRecord(new ChangeCipherSpec());

        try {
            CipherState state = new CipherState(this.keyMaterial.createServerCipher(), this.keyMaterial.createServerMac());
            output.getBuffer().setWriteState(state);
        } catch (NoSuchAlgorithmException e) {
            this.sendAlertMessage(new Alert(2, 40));
        }

    }

    /**
     * Used for SSL2, which has no ChangeCipherSpec. The existing read state gets the client cipher
     * and MAC and the write state gets the server ones; both are changed in place rather than
     * replaced.
     */
    public void initCipherStates() throws IOException {
        try {
            CipherState readState = this.connection.getInputHandler().getBuffer().getReadState();
            readState.setCipher(this.keyMaterial.createClientCipher());
            readState.setMac(this.keyMaterial.createClientMac());
            CipherState writeState = this.connection.getOutputHandler().getBuffer().getWriteState();
            writeState.setCipher(this.keyMaterial.createServerCipher());
            writeState.setMac(this.keyMaterial.createServerMac());
        } catch (NoSuchAlgorithmException e) {
            this.sendFatalAlert(2, 40);
        }
    }

    //mutators & accessors
    public KeyBlockGenerator getKeyMaterial(){
        return keyMaterial;
    }
    /**
     * Builds the key block from cipherSuite, masterSecret, keyExchangeData and sessionId, so the
     * suite and computeMasterSecret must come first. Only SSL2 passes ivLength and installs the
     * cipher states at once; other versions wait for sendWriteKeyExchange and
     * sendServerChangeCipherSpec. The suite, version and master secret are then stored on the
     * session, where processHandshakeStep reads them when it tries to resume.
     */
    void createKeyMaterial() throws IOException, TLSAlertException {
        try {
            if (this.getConnectionVersion().equals(ProtocolVersions.SSL2)) {
                this.keyMaterial = new KeyBlockGenerator(this.cipherSuite, this.masterSecret, this.keyExchangeData, this.sessionId, this.getConnectionVersion(), this.ivLength, this.isClient());
                this.initCipherStates();
            } else {
                this.keyMaterial = new KeyBlockGenerator(this.cipherSuite, this.masterSecret, this.keyExchangeData, this.sessionId, this.getConnectionVersion(), this.isClient());
            }

            TLSSessionImpl sess = this.getSessionInfo();
            sess.setCipherSuite(this.cipherSuite);
            sess.setProtocolVersion(this.getConnectionVersion());
            sess.setMasterSecret(this.masterSecret);
        } catch (NoSuchAlgorithmException e) {
            this.sendAlertMessage(new Alert(2, 40));
        }

    }

    /**
     * Parses as many complete handshake messages as data[0, length) holds and dispatches them in
     * order. A message cut off at the end stays in pendingInput and is completed by the next call.
     * A parse that throws IllegalArgumentException sends the handshake-failure alert and discards
     * all buffered bytes.
     */
    public void processRecords(byte[] data, int length, ProtocolVersion version) throws IOException, TLSAlertException {
        MarkingInputStream input = new MarkingInputStream(data, 0, length);
        HandshakeMessage message;
        byte[] combined;
        // Leftover bytes come first. Pending and new bytes are joined into one array (3 pending
        // and 10 new give 13), and one message is read from its front.
        if (this.pendingInput.available() > 0) {
            try {
                int pendingLength = this.pendingInput.available();
                int newLength = input.available();
                combined = new byte[pendingLength + newLength];
                this.pendingInput.read(combined, 0, pendingLength);
                input.read(combined, pendingLength, newLength);
                this.pendingInput = new MarkingInputStream(combined);
                message = HandshakeMessage.readMessage(this.pendingInput, this.cipherSuite, version);
            } catch (IOException e) {
                this.pendingInput.reset();
                return;
            } catch (IllegalArgumentException e) {
                this.sendAlertMessage(new Alert(2, 40));
                this.pendingInput = new MarkingInputStream(new byte[0]);
                return;
            }

            this.dispatchMessage(message);
            // Whatever follows that first message in the joined array is handled by the loop below
            // instead of the original input.
            input = this.pendingInput;
            this.pendingInput = new MarkingInputStream(new byte[0]);
        }

        while(input.available() > 0) {
            // Marking before each read lets a truncated message be rewound to its first byte and
            // saved whole for the next call.
            input.markPosition();

            try {
                message = HandshakeMessage.readMessage(input, this.cipherSuite, version);
            } catch (IOException e) {
                input.reset();
                this.pendingInput = input;
                return;
            } catch (IllegalArgumentException e) {
                this.sendAlertMessage(new Alert(2, 40));
                this.pendingInput = new MarkingInputStream(new byte[0]);
                return;
            }

            this.dispatchMessage(message);
        }

    }

    /**
     * Handles one complete message given as a byte array, parsed against the active suites. A
     * client that receives an AlertMessage with description 2 sends it back and flushes without
     * dispatching it; everything else, including other alerts, goes to dispatchMessage. A parse
     * failure raises a fatal alert through sendFatalAlert.
     */
    public void processHandshakeBytes(byte[] data) throws IOException, TLSAlertException {
        HandshakeMessage message;
        try {
            message = HandshakeMessage.parseMessage(data, this.connection.getActiveSuites());
            if (message instanceof AlertMessage) {
                AlertMessage alert = (AlertMessage)message;
                if (alert.getDescription() == 2 && this.isClient()) {
                    this.sendMessage(message);
                    this.flushOutput();
                    return;
                }
            }
        } catch (IllegalArgumentException e) {
            this.sendFatalAlert(2, 70);
            return;
        }

        this.dispatchMessage(message);
    }

    /**
     * Order matters here. A Finished message (type 20) is checked before updateHashes, because the
     * expected value covers only the messages before it. Alerts go to handleAlert, which always
     * throws; other messages go to the current state, and any exception from it other than
     * SSLException becomes a handshake-failure alert.
     */
    private void dispatchMessage(HandshakeMessage message) throws IOException, TLSAlertException {
        if (message.getType() == 20) {
            this.verifyFinishedMessage(((FinishedMessage)message).getData());
        }

        this.updateHashes(message);
        if (message instanceof AlertMessage) {
            this.handleAlert((AlertMessage)message);
        } else {
            try {
                this.currentState.processMessage(message);
            } catch (SSLException e) {
                throw e;
            } catch (Exception e) {
                this.sendHandshakeFailure();
            }

        }
    }

    boolean needsClientAuth() {
        return this.connection.getNeedClientAuth();
    }

    /**
     * Digest of a copy, so the running MD5 transcript keeps accumulating; returns null if the
     * engine cannot be cloned.
     */
    byte[] cloneMd5Digest() {
        byte[] digest = null;

        try {
            HashEngine copy = (HashEngine)this.md5Hash.clone();
            digest = copy.digest();
        } catch (CloneNotSupportedException e) {
        }

        return digest;
    }

    /**
     * Same as cloneMd5Digest, for the SHA transcript.
     */
    byte[] cloneShaDigest() {
        byte[] digest = null;

        try {
            HashEngine copy = (HashEngine)this.shaHash.clone();
            digest = copy.digest();
        } catch (CloneNotSupportedException e) {
        }

        return digest;
    }

    TLSConnectionImpl getConnection() {
        return this.connection;
    }

    /**
     * The session ID is stored on the connection's current session, not in this object.
     */
    void setHandshakeParams(SessionId params) {
        this.getSessionInfo().setSessionId(params);
    }

    SessionId getHandshakeParams() {
        return this.getSessionInfo().getSessionId();
    }

    TLSSessionDB getSessionDB() {
        return this.connection.getSessionDB();
    }

    boolean isClient() {
        return this.connection.isClient();
    }

    ProtocolVersion getProtocolVersion() {
        return this.protocolVersion;
    }

    void setProtocolVersion(ProtocolVersion version) {
        this.protocolVersion = version;
    }

    ProtocolVersion getPendingSecurity() {
        return this.pendingSecurity;
    }

    void setPendingSecurity(ProtocolVersion version) {
        this.pendingSecurity = version;
    }

    void setKeyExchangeData(byte[] data) {
        this.keyExchangeData = data;
    }
    /** The client's random (the SSL 2.0 challenge there). */
    public byte[] getClientRandom() {
        return this.keyExchangeData;
    }

    /** The server's random (the SSL 2.0 connection id there). */
    public byte[] getServerRandom() {
        return this.sessionId;
    }

    public byte[] getKeyExchangeData(){
        return this.keyExchangeData;
    }

    void setIvLength(int length) {
        this.ivLength = length;
    }
    public int getIvLength(){
        return this.ivLength;
    }
    void setSessionId(byte[] id) {
        this.sessionId = id;
    }

    public byte[] getSessionId(){
        return this.sessionId;
    }
    ProtocolVersion getConnectionVersion() {
        return this.connection.getVersion();
    }

    void setConnectionVersion(ProtocolVersion version) {
        this.connection.setVersion(version);
    }

    /**
     * Returns the connection's active suites in their original order. With the exportable-only
     * filter on, only suites whose isExportable is true are kept: active suites [A exportable, B
     * not, C exportable] give [A, C].
     */
    CipherSuite[] getEnabledCipherSuites() {
        Vector suites = this.connection.getActiveSuites();
        int size = suites.size();
        int count = size;
        boolean[] selected = new boolean[count];
        // before its first renegotiation a client with this option set offers only exportable suites
        boolean exportOnly = this.isClient() && !this.renegotiationFlags[1] && this.connection.isCertChecking();
        if (exportOnly) {
            int matched = 0;
            for (int i = 0; i < size; i++) {
                if (((CipherSuite) suites.elementAt(i)).isExportable()) {
                    matched++;
                    selected[i] = true;
                } else {
                    selected[i] = false;
                }
            }
            count = matched;
        }
        // When unfiltered, count equals size, so copyInto fills the whole array.
        CipherSuite[] result = new CipherSuite[count];
        if (exportOnly) {
            int index = 0;
            for (int i = 0; i < size; i++) {
                if (selected[i]) {
                    result[index] = (CipherSuite) suites.elementAt(i);
                    index++;
                }
            }
            return result;
        }
        suites.copyInto(result);
        return result;
    }

    void setPreMasterSecret(byte[] secret) {
        this.preMasterSecret = secret;
    }

    void setCipherSuite(CipherSuite suite) {
        this.cipherSuite = suite;
    }

    CipherSuite getCipherSuite() {
        return this.cipherSuite;
    }

    /**
     * Replaces the connection's session; getSessionInfo reads it back from the connection.
     */
    void setSessionInfo(TLSSessionImpl sess) {
        this.connection.setSession(sess);
    }

    TLSSessionImpl getSessionInfo() {
        return this.connection.getSessionState();
    }

    KeyManager getPeerInfo() {
        return this.peerInfo;
    }

    void setFinishedData(byte[] data) {
        this.finishedData = data;
    }

    byte[] getFinishedData() {
        return this.finishedData;
    }

    void setTrustedIssuers(Principal[] issuers) {
        this.trustedIssuers = issuers;
    }

    Principal[] getTrustedIssuers() {
        return this.trustedIssuers;
    }

    void setPeerCertificates(X509Certificate[] certificates) {
        this.peerCertificates = certificates;
    }

    X509Certificate[] getPeerCertificates() {
        return this.peerCertificates;
    }

    boolean[] getRenegotiationFlags() {
        return this.renegotiationFlags;
    }

    void setRenegotiationFlags(boolean[] flags) {
        this.renegotiationFlags = flags;
    }

    public boolean isResumable() {
        return this.isResumable;
    }

    void setResumable(boolean resumable) {
        this.isResumable = resumable;
    }

    public boolean isResumed() {
        return this.isResumed;
    }

    void setResumed(boolean resumed) {
        this.isResumed = resumed;
    }

    /**
     * Compares against the value computed for the peer's side: a client expects the server's
     * Finished, and a server expects the client's. A mismatch sends an alert and processing
     * continues.
     */
    private void verifyFinishedMessage(byte[] received) throws IOException, TLSAlertException {
        byte[] expected = this.computeFinishedVerifyData(!this.isClient());
        if (!HashEngine.isEqual(received, expected)) {
            this.sendAlertMessage(new Alert(2, 51));
        }

    }

    /**
     * Marks the connection done, saves the session for this side and clears both transcripts for
     * any later handshake.
     */
    void completeHandshake() {
        this.connection.setHandshakeComplete(true);
        this.getSessionInfo().saveSession(this.isClient());
        this.resetHashes();
    }

    void resetHashes() {
        this.shaHash.reset();
        this.md5Hash.reset();
    }

    void sendAlert(int level, int description) throws IOException, TLSAlertException {
        Alert alert = new Alert(level, description);
        this.sendAlertMessage(alert);
    }

    void sendHandshakeFailure() throws IOException, TLSAlertException {
        this.sendAlertMessage(new Alert(2, 40));
    }

    void sendAlertMessage(Alert alert) throws IOException, TLSAlertException {
        this.connection.exchangeRecord(alert);
    }

    /**
     * Only level 2 has any effect: the session is invalidated and sendAlertRecord raises the alert
     * through the connection. Other levels are ignored.
     */
    void sendFatalAlert(int level, int description) throws IOException {
        if (level == 2) {
            this.connection.invalidateSession();
            this.sendAlertRecord(description);
        }

    }

    /**
     * Always builds a level-2 alert, so the event is flagged fatal, and leaves the throwing to the
     * connection.
     */
    public void sendAlertRecord(int description) throws IOException {
        Alert alert = new Alert(2, description);
        ConnectionEvent event = new ConnectionEvent(this.connection, alert.getLevel() == 2, alert.getDescription());
        this.connection.throwForAlert(event);
    }

    /**
     * Invalidates the session, then always throws SSLProtocolException with the given message.
     */
    public void throwProtocolError(String message) throws IOException {
        this.connection.invalidateSession();
        throw new SSLProtocolException(message);
    }

    void setState(HandshakeState state) {
        this.currentState = state;
    }

    void setMasterSecret(byte[] secret) {
        this.masterSecret = secret;
    }
    public byte[] getMasterSecret(){
        return masterSecret;
    }

    /**
     * TLS1 derives 48 bytes with the PRF over the pre-master secret, the master-secret label, and
     * the client then server random (keyExchangeData, then sessionId). SSL3 expands the same
     * inputs to 48 bytes, and SSL2 uses the pre-master secret as is. Any other version sends the
     * handshake-failure alert and leaves masterSecret unchanged.
     */
    void computeMasterSecret() throws IOException, TLSAlertException {
        try {
            if (this.getConnectionVersion().equals(ProtocolVersions.TLS1)) {
                this.masterSecret = KeyBlockGenerator.tlsPrfSeed(this.preMasterSecret, MasterSecretLabel, this.keyExchangeData, this.sessionId, 48);
            } else if (this.getConnectionVersion().equals(ProtocolVersions.SSL3)) {
                this.masterSecret = KeyBlockGenerator.ssl3Expand(this.preMasterSecret, this.keyExchangeData, this.sessionId, 48);
            } else {
                if (!this.getConnectionVersion().equals(ProtocolVersions.SSL2)) {
                    throw new NoSuchAlgorithmException();
                }

                this.masterSecret = this.preMasterSecret;
            }
        } catch (NoSuchAlgorithmException e) {
            this.sendAlertMessage(new Alert(2, 40));
        }

    }

    /**
     * Copies of the running hashes, for callers such as computeShaFinished that add data to the
     * engine they get.
     */
    HashEngine cloneMd5State() throws CloneNotSupportedException {
        return (HashEngine)this.md5Hash.clone();
    }

    HashEngine cloneShaState() throws CloneNotSupportedException {
        return (HashEngine)this.shaHash.clone();
    }

    /**
     * Works on clones, so the transcripts are left untouched. TLS1 returns 12 bytes from the PRF
     * over the master secret, the client or server finished label and the MD5 and SHA digests.
     * SSL3 runs, for MD5 and SHA each, an inner hash of transcript, sender, master secret and pad1
     * and an outer hash of master secret, pad2 and that inner digest, then joins them: 16 + 20 =
     * 36 bytes. Other versions or a failed clone send an alert and return null.
     */
    byte[] computeFinishedVerifyData(boolean clientFinished) throws IOException, TLSAlertException {
        byte[] verifyData = null;
        byte[] shaPart = null;

        try {
            HashEngine md5 = (HashEngine)this.md5Hash.clone();
            HashEngine sha = (HashEngine)this.shaHash.clone();
            if (this.getConnectionVersion().equals(ProtocolVersions.TLS1)) {
                byte[] label;
                if (clientFinished) {
                    label = ClientFinished;
                } else {
                    label = ServerFinished;
                }

                verifyData = KeyBlockGenerator.tlsPrfSeed(this.masterSecret, label, md5.digest(), sha.digest(), 12);
            } else {
                byte[] sender;
                if (!this.getConnectionVersion().equals(ProtocolVersions.SSL3)) {
                    throw new NoSuchAlgorithmException();
                }

                if (clientFinished) {
                    sender = ClientSender;
                } else {
                    sender = ServerSender;
                }

                md5.update(sender);
                md5.update(this.masterSecret);
                md5.update(Md5Pad1);
                HashEngine md5Outer = HashEngine.getInstance("MD5");
                md5Outer.update(this.masterSecret);
                md5Outer.update(Md5Pad2);
                md5Outer.update(md5.digest());
                byte[] md5Part = md5Outer.digest();
                sha.update(sender);
                sha.update(this.masterSecret);
                sha.update(ShaPad1);
                HashEngine shaOuter = HashEngine.getInstance("SHA");
                shaOuter.update(this.masterSecret);
                shaOuter.update(ShaPad2);
                shaOuter.update(sha.digest());
                shaPart = shaOuter.digest();
                verifyData = new byte[md5Part.length + shaPart.length];
                System.arraycopy(md5Part, 0, verifyData, 0, md5Part.length);
                System.arraycopy(shaPart, 0, verifyData, md5Part.length, shaPart.length);
            }
        } catch (NoSuchAlgorithmException e) {
            this.sendAlertMessage(new Alert(2, 40));
        } catch (CloneNotSupportedException e) {
            this.sendAlertMessage(new Alert(2, 40));
        }

        return verifyData;
    }

    /**
     * Each sent message is hashed before it is written, so the transcript matches what the peer
     * receives. Nothing is flushed here; callers call flushOutput. A CertificateMessage2 also
     * records its certificates as the session's local certificates.
     */
    void sendMessage(HandshakeMessage message) throws IOException {
        if (message instanceof CertificateMessage2) {
            this.getSessionInfo().setLocalCertificates(((CertificateMessage2) message).getCertificates());
        }
        this.updateHashes(message);
        this.connection.getOutputHandler().writeRecord(message);
        this.lastMessageType = message.getType();
    }

    void flushOutput() throws IOException, TLSAlertException {
        this.connection.getOutputHandler().flushRecords();
    }

    /**
     * Messages of type 0 are left out of both transcripts; every other message is hashed as its
     * serialized bytes.
     */
    void updateHashes(HandshakeMessage message) {
        byte[] bytes = message.toBytes();
        if (message.getType() != 0) {
            this.md5Hash.update(bytes);
            this.shaHash.update(bytes);
        }

    }

    /**
     * Builds a PKCS #1 v1.5 type 1 block: 00 01, 0xFF bytes, 00, data. For blockLength 16 and 5
     * data bytes that is 2 header bytes, 8 bytes of 0xFF at positions 2 to 9, a zero at 10 and the
     * data at 11 to 15. Data of blockLength - 3 bytes or more gives an empty array.
     */
    public byte[] padBlockType1(int blockLength, byte[] data) {
        byte[] block = new byte[0];
        if (data.length >= blockLength - 3) {
            return block;
        } else {
            block = new byte[blockLength];
            int pos = 0;
            block[pos++] = 0;
            block[pos++] = 1;

            for(; pos < blockLength - data.length - 1; ++pos) {
                block[pos] = -1;
            }

            block[pos++] = 0;
            System.arraycopy(data, 0, block, pos, data.length);
            return block;
        }
    }

    /**
     * Same layout with type 2 and random padding. A zero pad byte is drawn again, because
     * unpadBlock treats the first zero after the header as the end of the padding.
     */
    public byte[] padBlockType2(int blockLength, byte[] data) {
        byte[] block = new byte[0];
        if (data.length >= blockLength - 3) {
            return block;
        } else {
            block = new byte[blockLength];
            int pos = 0;
            block[pos++] = 0;
            block[pos++] = 2;

            SecureRandom random = new SecureRandom();
            for(; pos < blockLength - data.length - 1; ++pos) {
                byte padByte;
                do {
                    padByte = (byte) random.nextInt(256);
                } while (padByte == 0);
                block[pos] = padByte;
            }

            block[pos++] = 0;
            System.arraycopy(data, 0, block, pos, data.length);
            return block;
        }
    }

    /**
     * Strips a type 1 or 2 block by taking the data after the first zero from index 2: 00 02 AA BB
     * 00 11 22 gives 11 22. A block with no zero separator gives an empty array. A block shorter
     * than 4 bytes, one not starting with 0, or one of another type is returned as the same array.
     */
    public byte[] unpadBlock(byte[] block) {
        byte[] data;
        if (block.length >= 4 && block[0] == 0) {
            switch(block[1]) {
                case 1:
                case 2:
                    int pos;
                    for(pos = 2; pos < block.length && block[pos] != 0; ++pos) {
                    }

                    if (pos == block.length) {
                        return new byte[0];
                    }

                    ++pos;
                    data = new byte[block.length - pos];
                    System.arraycopy(block, pos, data, 0, data.length);
                    return data;
                default:
                    return block;
            }
        } else {
            return block;
        }
    }

    /**
     * The SSL3 pad1/pad2 construction without the sender bytes. It updates and finishes the engine
     * passed in, so callers pass a clone such as one from cloneShaState.
     */
    byte[] computeShaFinished(HashEngine inner) throws NoSuchAlgorithmException {
        inner.update(this.masterSecret);
        inner.update(ShaPad1);
        HashEngine outer = HashEngine.getInstance("SHA");
        outer.update(this.masterSecret);
        outer.update(ShaPad2);
        outer.update(inner.digest());
        return outer.digest();
    }

    /**
     * MD5 counterpart of computeShaFinished, with the same effect on the engine passed in.
     */
    byte[] computeMd5Finished(HashEngine inner) throws NoSuchAlgorithmException {
        inner.update(this.masterSecret);
        inner.update(Md5Pad1);
        HashEngine outer = HashEngine.getInstance("MD5");
        outer.update(this.masterSecret);
        outer.update(Md5Pad2);
        outer.update(inner.digest());
        return outer.digest();
    }

    /**
     * Different lengths are unequal and zero lengths are equal. Offsets are not checked, so a
     * region past either array's end throws ArrayIndexOutOfBoundsException.
     */
    public boolean regionsEqual(byte[] first, int firstOffset, int firstLength, byte[] second, int secondOffset, int secondLength) {
        if (firstLength != secondLength) {
            return false;
        } else {
            for(int i = 0; i < firstLength; ++i) {
                if (first[firstOffset + i] != second[secondOffset + i]) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Maps descriptions 1, 2, 4 and 6 to their own messages and any other to a general one, then
     * always ends in throwProtocolError.
     */
    public void handleAlert(AlertMessage alert) throws IOException {
        int description = alert.getDescription();
        String message;
        switch(description) {
            case 1:
                message = Resources.getMessage("245");
                break;
            case 2:
                message = Resources.getMessage("73");
                break;
            case 4:
                message = Resources.getMessage("3");
                break;
            case 6:
                message = Resources.getMessage("135");
                break;
            default:
                message = Resources.getMessage("137");
        }

        this.throwProtocolError(message);
    }
}
