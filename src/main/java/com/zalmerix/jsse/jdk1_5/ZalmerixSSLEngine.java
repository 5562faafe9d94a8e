package com.zalmerix.jsse.jdk1_5;

import com.zalmerix.jsse.jdk1_5.util.ByteArrayChannel;
import com.zalmerix.jsse.jdk1_5.util.ByteBufferReadableChannel;
import com.zalmerix.net.ssl.impl.PreConnectionSSLSession;
import com.zalmerix.net.ssl.impl.SSLSessionImpl;
import com.zalmerix.nio.InputSSLIOChannel;
import com.zalmerix.nio.OutputSSLIOChannel;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSessionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.record.WriteHandler;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.SocketChannel;
import java.security.InvalidParameterException;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Zalmerix implementation of the SSLEngine class for JDK1.5
 */
public class ZalmerixSSLEngine extends SSLEngine {

    /**
     * The TLSSystem that created this engine
     */
    TLSSystem tlsSystem = null;

    /**
     * The current active connection
     */
    TLSConnectionImpl tlsConnection = null;

    /**
     * The current session
     */
    SSLSessionImpl sslSession = null;

    boolean closeRequest = false;

    /**
     * TRUE if the client mode has been set to TRUE
     */
    boolean clientMode = false;

    /**
     * TRUE if the client mode has already been set for this engine
     */
    boolean isClientModeSet = false;

    /**
     * TRUE if this engine enables session creation
     */
    final boolean enableSessionCreation = true;

    /**
     * TRUE if this engine requires client authentication
     */
    boolean needClientAuth = false;

    /**
     * TRUE if this engine wants client authentication
     */
    boolean wantClientAuth = false;

    /**
     * TRUE if the finished message has been sent.
     */
    boolean sendFinished = false;

    SocketChannel ch = null;

    /**
     * The pipes used by the engine to store incoming and outgoing data
     */
    ByteBufferReadableChannel inputPipe = null;

    ByteArrayChannel outputPipe = null;

    /**
     * Instances of the tls impl formats of the input and output SSLIO channels
     * 
     */
    InputSSLIOChannel inSSLIO;

    OutputSSLIOChannel outSSLIO;

    /**
     * Buffer used for application data in the unwrap method
     */
    byte[] appDataBuffer = new byte[16384];

    /**
     * The last handshake message produced by this engine in wrap.
     */
    int EngineLastSentMessage = 0;

    /**
     * The last handshake message received as input to this engine.
     */
    int EngineLastRecivedMessage = 0;
    
    /**
     * set to true if an exception has been thrown during a wrap or unwrap call.
     */
    boolean exceptionThrown = false;
    
    /**
     * Set to true once the engine is closed. When closed, all calls to
     * unwrap return a CLOSED result.
     */
    boolean closed = false;

    /**
     * A list of cipher suites which is used until there is an actual connection
     * created.
     */
    String[] delayedEnabledCipherSuites;

    /**
     * Builds an engine with no peer host or port, so the peer ID passed to the connection factory
     * is formed from the SSLEngine defaults.
     */
    public ZalmerixSSLEngine(TLSSystem tlsSystem) {
        this.tlsSystem = tlsSystem;
        init();
    }
    
    /**
     * Creates a new ZalmerixSSLEngine for the given peer
     * @param tlsSystem the TLSSystem that created the engine
     * @param peerHost the peer host
     * @param peerPort the peer port
     */
    public ZalmerixSSLEngine(TLSSystem tlsSystem, String peerHost, int peerPort) {
        super(peerHost, peerPort);
        this.tlsSystem = tlsSystem;
        init();
    }

    private void init() {
        // Copies the system-wide list so later changes made through this engine do not alter the
        // TLSSystem's list, and the reverse.
        this.delayedEnabledCipherSuites = tlsSystem.getJSSEEnabledCipherSuites().clone();
        this.tlsConnection = null;
        sslSession = null;
        closeRequest = false;
        needClientAuth = false;
        wantClientAuth = false;
        clientMode = false;
        
        // The pipes exist before any connection: unwrap attaches the caller's buffer to inputPipe,
        // and the connection writes its records into outputPipe, which wrap then drains.
        inputPipe = new ByteBufferReadableChannel();
        outputPipe = new ByteArrayChannel();
        inSSLIO = new InputSSLIOChannel(inputPipe);
        outSSLIO = new OutputSSLIOChannel(outputPipe);
    }

    /**
     * Throws an SSLException if the client mode has not been set yet and a
     * connection has not been set up yet
     */
    public void beginHandshake() throws SSLException {
        // Once any wrap, unwrap or handshake start has failed, the engine refuses further use.
        checkException();
        if (tlsConnection == null) {
            // The connection is created lazily, so setUseClientMode must have been called first or
            // this throws.
            initTLSConnection();
        }
        try {
            // Resetting the flag lets the next completed handshake report FINISHED exactly once
            // again.
            sendFinished = false;
            tlsConnection.startHandshake();
        } catch (IOException e) {
            exceptionThrown = true;
            SSLLog.log(3, this, e);
            throw new SSLException(e.getMessage());
        }
    }

    private void initTLSConnection() throws SSLException {
        // The connection cannot be created before the mode is known, because client and server
        // connections are built by different factory calls.
        sendFinished = false;

        // With no peer given, this ID is the default host and port joined by a colon.
        String peerID = super.getPeerHost() + ":" + super.getPeerPort();

        if (!isClientModeSet)
            throw new SSLException("use client mode has not been called yet");

        if (clientMode) {
            tlsConnection = (TLSConnectionImpl) tlsSystem.createClient(
                    inSSLIO, outSSLIO, peerID);
        } else {
            tlsConnection = (TLSConnectionImpl) tlsSystem.createServer(
                    inSSLIO, outSSLIO, peerID);

            tlsConnection
                    .setNeedClientAuth(needClientAuth);
            tlsConnection
                    .setWantClientAuth(wantClientAuth);
        }

        // The connection does not wait for the peer's close_notify, so an outbound close can
        // finish on its own.
        tlsConnection.setWaitForCloseNotify(false);
        // Suites chosen before the connection existed are applied here; after this point the
        // setters go straight to the connection.
        tlsConnection.setEnabledCipherSuites(delayedEnabledCipherSuites);
        
        if (System.getProperty("ZalmerixDebugMode", "NO").equalsIgnoreCase("YES")) {
            SSLLog.reset();
            SSLLog.setLogVerboseLevel(3);
        }

        if (System.getProperty("ZalmerixDebugFlag", "NO").equalsIgnoreCase("YES")) {
            tlsConnection.setDebugFlag();
        }
        
        // Session creation is always enabled, which matches the constant field and the setter that
        // rejects false.
        tlsConnection.setEnableSessionCreation(true);
    }

    /**
     * Inform the engine that no more network data will be forthcoming.
     */
    public void closeInbound() {
        // Does nothing before a connection exists, and a second call is skipped because the read
        // handler is already closed.
        if ((tlsConnection != null) && (tlsConnection.getReadHandler().isOpen())) {
            tlsConnection.closeReadHandler();
        }
    }

    /**
     * Signals to the SSLEngine that no more data will be sent.
     */
    public void closeOutbound() {
        if ((tlsConnection != null) && (tlsConnection.getWriteHandler().isOpen())) {
            try {
                // Closing may queue a close_notify in outputPipe, which the next wrap call copies
                // out.
                tlsConnection.closeWriteHandler();
            } catch (Throwable t) {
                // errors while closing are ignored
            }
        }
    }

    /**
     * No delegated tasks are used; always returns null
     */
    public Runnable getDelegatedTask() {
        return null;
    }

    /**
     * Returns a String[] of all of the enabled cipher suites
     */
    public String[] getEnabledCipherSuites() {
        if (tlsConnection == null) {
            // Returns a copy so callers cannot modify the pending list.
            return delayedEnabledCipherSuites.clone();
        } else {
            return tlsConnection.getEnabledCipherSuites();
        }
     }

    /**
     * Returns a String[] of all of the enabled protocols
     */
    public String[] getEnabledProtocols() {
        return ProtocolVersion.toStandardNames(tlsSystem.getEnabledProtocols());
    }

    /**
     * A flag indicating if this engine is allowed to create new sessions.
     * 
     */
    public boolean getEnableSessionCreation() {
        return enableSessionCreation;
    }

    /**
     * Returns the status of the current handshake
     */
    public HandshakeStatus getHandshakeStatus() {
        if (tlsConnection != null) {   
            // Pending outbound bytes take priority: the caller must wrap to flush them before
            // anything else happens.
            if (outputPipe.available() > 0) {
                return HandshakeStatus.NEED_WRAP;
            } else if (tlsConnection.isHandshakeComplete()){
                return HandshakeStatus.NOT_HANDSHAKING;
            } else {
                return HandshakeStatus.NEED_UNWRAP;                
            }
        } else {
            // With no connection yet, there is no handshake to report.
            return HandshakeStatus.NOT_HANDSHAKING;
        }
    }

    /**
     * Returns true if connections created by this engine will require client
     * authorization.
     */
    public boolean getNeedClientAuth() {
        return needClientAuth;
    }

    /**
     * Returns a newly constructed SSLSession for this SSLEngine (actual
     * TLSSession for a connection this engine is a part of). If no connection
     * exists yet, this instance will be the standard PreConnectionSSLSession.
     */
    public SSLSession getSession() {
        if (tlsConnection == null) {
            // A new object is returned on each call, so callers should not compare sessions by
            // identity.
            return new PreConnectionSSLSession();
        } else {
            return new SSLSessionImpl((TLSSessionImpl)tlsConnection.getSession());
        }
    }

    /**
     * Returns a String[] of all of the supported cipher suites
     */
    public String[] getSupportedCipherSuites() {
        return TLSSystem.getJSSESupportedCipherSuites();
    }

    /**
     * Returns a String[] of all of the supported protocols
     */
    public String[] getSupportedProtocols() {
        return ProtocolVersion.toStandardNames(tlsSystem.getSupportedProtocols());
    }

    /**
     * Returns true if this engine is in client mode
     */
    public boolean getUseClientMode() {
        return clientMode;
    }

    /**
     * Returns true if the engine wants client authentication
     */
    public boolean getWantClientAuth() {
        return wantClientAuth;
    }

    /**
     * Set to true if: the input channel is closed or waitForCloseNotify is not
     * set and the engine is closed.
     */
    public boolean isInboundDone() {
        if (tlsConnection != null) {
            // Inbound is done if the input channel closed, or if close_notify is not awaited and
            // the engine has reached CLOSED.
            return ((!(tlsConnection.getInputSSLIO().isOpen())) || 
                    ((!tlsConnection.isWaitForCloseNotify()) && (closed)));
        } else {
            return closed;
        }
    }

    /**
     * Set to true if the output channel is closed.
     */
    public boolean isOutboundDone() {
        if (tlsConnection != null) {
            return !tlsConnection.getOutputSSLIO().isOpen(); 
        } else {
            return closed;            
        }
    }

    /**
     * Sets the list of enabled cipher suites for this engine
     */
    public void setEnabledCipherSuites(String[] suites) {
        if (suites == null)
            throw new IllegalArgumentException("null");
        // Works on a copy so the caller cannot change the array after it has been validated.
        suites = suites.clone();

        String [] supported = TLSSystem.getJSSESupportedCipherSuites();

        // Every entry must be non-null and supported, otherwise the whole call fails and the
        // previous list stays.
        for (String s : suites) {
            boolean found = false;

            if (s == null)
                throw new IllegalArgumentException("null");

            for (String ss : supported) {
                if (s.equals(ss)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new IllegalArgumentException("Invalid cipher: " + s);
            }
        }
        if (tlsConnection == null) {
            delayedEnabledCipherSuites = suites;
        } else {
            tlsConnection.setEnabledCipherSuites(suites);
        }
    }

    /**
     * Sets the list of enabled protocols for this engine
     */
    public void setEnabledProtocols(String[] protocols) {
        // A null array throws NullPointerException. The list is set on the shared TLSSystem, not
        // per engine.
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equalsIgnoreCase("SSL2")) {
                throw new InvalidParameterException("SSL2 is not supported.");
            }
        }
        tlsSystem.setEnabledProtocols(protocols);
    }

    /**
     * Sets if connections on this engine may cause new sessions to be created
     */
    public void setEnableSessionCreation(boolean enable) {
        // Only true is accepted, because this engine always allows session creation.
        if (enable == false)
            throw new InvalidParameterException(
                    "Not implemented for setEnabledSessionCreation=" + enable);
    }

    /**
     * Sets if the client of this engine needs to provide client auth
     */
    public void setNeedClientAuth(boolean need) {
        needClientAuth = need;
    }

    /**
     * Sets if the client of this engine is in client mode
     */
    public void setUseClientMode(boolean mode) {
        // Marks the mode as chosen. Without this, the first handshake, wrap or unwrap throws.
        isClientModeSet = true;
        clientMode = mode;
    }

    /**
     * Sets if this engine wants authentication
     */
    public void setWantClientAuth(boolean want) {
        wantClientAuth = want;
    }

    /**
     * Attempts to decode SSL/TLS network data into a sequence of bytes in the
     * application buffers in a synchronized fashion.
     * 
     * @param src the buffer from which to unwrap
     * @param dsts the buffers into which to write the unwrapped bytes
     * @param offset to start looking into the buffers array
     * @param length number of buffers to write into
     * 
     * @return a full SSLEngineResult
     */
    public synchronized SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts,
            int offset, int length) throws SSLException {
        checkException();
        if (tlsConnection == null) {
            initTLSConnection();
        }

        // Once closed, unwrap consumes nothing and always reports CLOSED.
        if (closed) {
            return new SSLEngineResult(Status.CLOSED, HandshakeStatus.NOT_HANDSHAKING, 0, 0);
        }

        verifySizeAndWriteableUnwrap(src, dsts, offset, length);

        int srcOriginalPosition = src.position();
        int srcOriginalLimit = src.limit();
        try {
            int inboundByteCount = src.remaining();
            int inboundByteCountAccepted = 0;
            int outboundByteCount = 0;
            boolean notClosed = true;
            Status sslEngineStatus = Status.OK;
            if (inboundByteCount == 0) {
                sslEngineStatus = Status.BUFFER_UNDERFLOW;
            } else {
                // Only complete records are processed. If the header is short or the record is
                // incomplete, the caller must supply more bytes.
                int packetLength = getMessageLen(src);
                if ((packetLength < 0) || (src.remaining() < packetLength)) {
                    sslEngineStatus = Status.BUFFER_UNDERFLOW;
                } else {
                    try {
                        // The limit is narrowed to exactly one record so the read handler cannot
                        // consume past it. For example, position 0 and packetLength 37 give limit
                        // 37.
                        src.limit(srcOriginalPosition + packetLength);
                        inputPipe.attachByteBuffer(src);
                        packetLength = getMessageLen(src);

                        int dstCap = 0;
                        for (int i = 0; i < length;) {
                            dstCap += dsts[offset + i++].remaining();
                        }

                        int bufferSize = 0;
                        for (int i = 0; i < length;) {
                            bufferSize += dsts[offset + i++].capacity();
                        }

                        // Overflow is reported only if the record is larger than the free space
                        // and either some destination is partly filled or an application data
                        // record meets free space below the largest record plaintext. A record's
                        // length includes header and MAC, so this check is conservative.
                        if ((packetLength > dstCap) && ((dstCap < bufferSize)
                                || ((src.get(srcOriginalPosition) == 0x17) && (dstCap < appDataBuffer.length)))) {
                            return new SSLEngineResult(Status.BUFFER_OVERFLOW, getHandshakeStatus(), 0, 0);
                        }

                        // appDataBuffer is 16384 bytes, the TLS plaintext maximum, so one record's
                        // data fits in it.
                        int bytes = tlsConnection.getReadHandler().read(appDataBuffer, 0, appDataBuffer.length);

                        if (bytes > 0) {
                            int start = 0;
                            for (int i = 0; i < length; i++) {
                                if (bytes > 0) {
                                    ByteBuffer dst = dsts[i + offset];
                                    int rem = dst.remaining();
                                    int len = (rem < bytes) ? rem : bytes;
                                    dst.put(appDataBuffer, start, len);
                                    
                                    start += len;
                                    bytes -= len;
                                    outboundByteCount += len;
                                }
                                else {
                                    break;
                                }
                            }

                            // Any decrypted bytes that did not fit in the destinations are not
                            // kept for the next call.
                            if (bytes > 0) {
                                sslEngineStatus = Status.BUFFER_OVERFLOW;
                            }
                        } else if (bytes < 0) {
                            notClosed = false;
                        } 
                        
                        if (tlsConnection.isClosed()) {
                            notClosed = false;
                        }
                    } finally {
                        // The caller's limit is restored and the buffer detached even on overflow
                        // return or exception, so src is left usable.
                        src.limit(srcOriginalLimit);
                        inputPipe.releaseByteBuffer();
                    }
                }
            }

            HandshakeStatus sslEngineHS;
            boolean hsComplete = tlsConnection.isHandshakeComplete();
            // FINISHED is reported only once per handshake, and only after all queued handshake
            // bytes have been wrapped out.
            if (hsComplete && (sendFinished == false)) {
                if (outputPipe.available() > 0 ) {
                    sslEngineHS = HandshakeStatus.NEED_WRAP;
                } else {
                    sslEngineHS = HandshakeStatus.FINISHED;
                    sendFinished = true;
                }
            } else if (!hsComplete) {
                if (outputPipe.available() > 0) {
                    sslEngineHS = HandshakeStatus.NEED_WRAP;
                } else {
                    sslEngineHS = HandshakeStatus.NEED_UNWRAP;
                }
            } else {
                // If the handshake is complete and all data is flushed,
                // we return NOT_HANDSHAKING. 
                sslEngineHS = HandshakeStatus.NOT_HANDSHAKING;
            }

            // Bytes consumed is measured from the position the read handler advanced. It is zero
            // on underflow or overflow.
            inboundByteCountAccepted = src.position() - srcOriginalPosition;
            
            // if the packet was processed and the engine is already closed, the
            // connection appears closed, or a close notify has been both sent and
            // received with no handshake messages pending, then we are closed.
            if ((sslEngineStatus == Status.OK) && 
                    ((closed) || (!notClosed) ||
                    ((sslEngineHS != HandshakeStatus.NEED_WRAP) &&
                    (sslEngineHS != HandshakeStatus.NEED_UNWRAP) &&
                    (tlsConnection.isCloseNotifyReceived() && (tlsConnection.isCloseNotifySent()))))) {
                sslEngineStatus = Status.CLOSED;
                closed = true;
            }
            
            return new SSLEngineResult(sslEngineStatus, sslEngineHS , 
                    inboundByteCountAccepted, outboundByteCount);
            
        } catch (IOException ioe) {
            exceptionThrown = true;
            SSLLog.log(3, this, ioe);
            throw new SSLException(ioe);
        }
    }

    /**
     * Returns the total record length including header, or -1 if too few bytes are present to
     * tell. Types 0x14 to 0x17 use the 5-byte TLS header. For example, bytes 17 03 01 00 20 give 5
     * + 32 = 37.
     */
    private int getMessageLen( ByteBuffer src ) throws IOException 
    {
        int remaining = src.remaining();
        if (remaining < 2) {
            return -1;
        }

        int len;
        int index = src.position();

        int headerType = src.get(index) & 0xFF;
        if ((headerType == 0x17) || 
            (headerType == 0x15) || 
            (headerType == 0x14) || 
            (headerType == 0x16)) {
            if (remaining < 5) {
                return -1;
            } else {
                len = 5 + ((src.get(index + 3) & 0xFF) << 8 | (src.get(index + 4) & 0xFF));
            }
        } else {
            // SSLv2 style record header
            int lblock = src.get(index + 1) & 0xFF;
            // A two-byte SSLv2 header has the high bit set and a 15-bit length. For example, 0x80
            // 0x2E gives 46 + 2 = 48.
            if (headerType >= 0x80) {
                len = (headerType & 0x7F) << 8 | lblock;
                len += 2;
            } else if (headerType <= 0x3F) {
                len = headerType << 8 | lblock;
                len += 3;
            } else {
                throw new IOException("Invalid fragment length");
            }
        }
        return len;
    }

    /**
     * Verifies that the input parameters and the state of the input buffers
     * are valid (size,non-null values sort of stuff)
     */
    private void verifySizeAndWriteableUnwrap(ByteBuffer src, ByteBuffer[] dsts,
        int offset, int length) throws IllegalArgumentException,
        IndexOutOfBoundsException, ReadOnlyBufferException {
        if ((src == null) || (dsts == null)) {
            throw new IllegalArgumentException("Null input");
        }

        // A negative offset or length is not rejected here.
        if ((offset + length) > (dsts.length)) {
            throw new IndexOutOfBoundsException("offset + length > dsts.length");
        }

        for (int i = 0; i < length; i++) {
            ByteBuffer dest = dsts[offset++];
            if (dest == null) {
                throw new IllegalArgumentException("Null input");
            }
            if (dest.isReadOnly()) {
                throw new ReadOnlyBufferException();
            }
        }
    }

    /**
     * Verifies that the input parameters and the state of the input
     * and output buffers are all valid.
     */
    private void verifySizeAndWritableWrap(ByteBuffer[] srcs, int offset,
            int length, ByteBuffer dst) {

        if ((srcs == null) || (dst == null)) {
            throw new IllegalArgumentException("Null input");
        }

        if ((offset + length) > (srcs.length)) {
            throw new IndexOutOfBoundsException("offset + length > srcs.length");
        }

        for (int i = 0; i < length; i++) {
            if (srcs[offset++] == null) {
                throw new IllegalArgumentException("Null input");
            }
        }

        if (dst.isReadOnly()) {
            throw new ReadOnlyBufferException();
        }
    }

    /**
     * Attempts to encode SSL/TLS network data from a sequence of bytes in the
     * application buffers into a single buffer in synchronized fashion.
     * 
     * @param srcs the application buffers to wrap into the destination
     * @param offset to start looking into the buffers array
     * @param length number of buffers to use to wrap
     * @param dst the destination byte buffer to write the wrapped buffers to.
     * 
     * @return a full SSLEngineResult
     */
    public synchronized SSLEngineResult wrap(ByteBuffer[] srcs, int offset,
        int length, ByteBuffer dst) throws SSLException {
        checkException();
        if (tlsConnection == null) {
            initTLSConnection();
        }

        // After close, wrap still drains any queued bytes such as close_notify before reporting
        // CLOSED.
        if (closed && outputPipe.available() < 1) {
            return new SSLEngineResult(Status.CLOSED, HandshakeStatus.NOT_HANDSHAKING, 0, 0);            
        }

        verifySizeAndWritableWrap(srcs, offset, length, dst);

        try {
            Status s = SSLEngineResult.Status.OK;            
            int bufferOffset = offset; 

            // The overhead is room kept in dst for the record header and MAC, so each write's
            // output fits in the remaining space.
            int packetBufferSize = getSession().getPacketBufferSize();
            int applicationBufferSize = getSession().getApplicationBufferSize();
            int applicationBufferOverhead = (packetBufferSize - applicationBufferSize); 
            int outboundByteCount = 0;
            int destinationBufferSize = dst.remaining();
            int place_for_app_data = 0;
            WriteHandler writeHandler = tlsConnection.getWriteHandler();
            
            // New application data is accepted only when no earlier output is pending, so records
            // are not reordered.
            if ((outputPipe.available() == 0 ) && (writeHandler.isOpen())) {
                for (int i = 0; i < length; i++) {
                    ByteBuffer curByte = srcs[bufferOffset];
                    if (destinationBufferSize <= applicationBufferOverhead) {
                        // if we have not been able to write anything yet,
                        // let the user know about this overflow now.
                        if (i == 0) {
                            return new SSLEngineResult(Status.BUFFER_OVERFLOW, getHandshakeStatus(), 0, 0);
                        }
                        break;
                    }
                    
                    /**
                     * Determine if the current source buffer will fit. If not, perform a partial wrap.
                     * A partial wrap is a write that creates a limited amount of data in an application data record.
                     */
                    boolean partialWrite = false;
                    // A source buffer larger than the space left is split. Only the part that fits
                    // is written, and the loop then stops.
                    if (curByte.remaining() > (destinationBufferSize - applicationBufferOverhead)) {
                        partialWrite = true;
                    }
                    
                    /**
                     * Copy the data to write out of the source buffer, remembering its position
                     */
                    byte[] curSrcBuffer = null;
                    int byteOffset = 0;
                    int byteAppDataToWrite = 0;
                    if (partialWrite) {
                        // partial size copy
                        byteAppDataToWrite = (destinationBufferSize - applicationBufferOverhead);
                    } else {
                        // adequate size copy for this packet
                        byteAppDataToWrite = curByte.remaining();
                    }
                    curSrcBuffer = new byte[byteAppDataToWrite];
                    byteOffset = curByte.position();            
                    curByte.get(curSrcBuffer);
                    
                    // The return value counts the bytes written into outputPipe and is used to
                    // reduce the remaining room in dst.
                    place_for_app_data = tlsConnection.getWriteHandler().write(curSrcBuffer);
                    if (place_for_app_data == -1) {
                        throw new SSLException("Unable to write bytes");
                    }

                    if (place_for_app_data > 0) {
                        outboundByteCount += byteAppDataToWrite;
                        destinationBufferSize -= place_for_app_data;
                    } else {
                        // If nothing was written, the source position is rewound so the bytes are
                        // not lost.
                        curByte.position(byteOffset);                            
                        break;
                    }
                    
                    if (partialWrite) {
                        break;
                    } else {
                        bufferOffset++;                        
                    }
                }
                
                /**
                 * The case where the user has passed an empty net buffer - but
                 * we may still have the finished label in our pipe that needs
                 * to be sent out after an arbitrary number of unwrap calls
                 */
                if (length == 0) {
                    // An empty write lets the connection push out pending handshake output even
                    // when the caller passed no source data.
                    tlsConnection.getWriteHandler().write(new byte[0] );
                }
            }

            int outputBytes = 0;

            // copy pending network data into the destination buffer
            if (outputPipe.available() > 0) {
                // Copies as many pending bytes as dst can hold; the rest stay queued and produce
                // NEED_WRAP.
                outputBytes += outputPipe.read(dst);
            }
            
            // Pick the correct handshake status for the current connection
            // state
            HandshakeStatus sslEngineHS;
            boolean hsComplete = tlsConnection.isHandshakeComplete();
            if (hsComplete && (sendFinished == false)) {
                if (outputPipe.available() > 0 ) {
                    sslEngineHS = HandshakeStatus.NEED_WRAP;
                } else {
                    sslEngineHS = HandshakeStatus.FINISHED;
                    sendFinished = true;
                }
            } else if (!hsComplete) {
                if (outputPipe.available() > 0) {
                    sslEngineHS = HandshakeStatus.NEED_WRAP;
                } else {
                    sslEngineHS = HandshakeStatus.NEED_UNWRAP;
                }
            } else {
                // if the handshake is complete and all data is flushed,
                // we return NOT_HANDSHAKING.                 
                sslEngineHS = HandshakeStatus.NOT_HANDSHAKING;
            }

            // The engine is closed once close_notify is sent, no handshake work remains, and
            // either the peer's close_notify arrived or waiting for it is off.
            if (((sslEngineHS != HandshakeStatus.NEED_WRAP) &&
                (sslEngineHS != HandshakeStatus.NEED_UNWRAP)) &&
                ((tlsConnection.isCloseNotifyReceived() || !tlsConnection.isWaitForCloseNotify())) && (tlsConnection.isCloseNotifySent())) {
                s = SSLEngineResult.Status.CLOSED;
                closed = true;
            }
            
            return new SSLEngineResult(s, sslEngineHS, outboundByteCount, outputBytes);
        } catch (IOException ioe) {
            exceptionThrown = true;
            SSLLog.log(3, this, ioe);
            throw new SSLException(ioe);
        }
    }

    /**
     * Throws an exception if an exception has previously been thrown by
     * this engine.
     */
    private void checkException() throws SSLException {
        if (exceptionThrown) {
            throw new SSLException("An exception has previously been thrown " +
                    "by this ssl engine - it should no longer be used");
        }
    }
}
