package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * This represents a SSL Version 2.0 Client Hello message. It has all of the
 * same functionality as the normal MessageClientHello, except it has
 * logic to parse the differences out of a SSL 2.0 ClientHello.
 *
 */
public final class MessageClientHelloVersion2 extends HandshakeMessage {
    private byte[] sessionID;
    private CipherSuite[] cipherSuites;
    private byte[] challenge;
    private ProtocolVersion protocolVersion;
    private TLSExtension[] tlsExt;   //array to store the extensions if any
    private boolean scsvRenegotiationProtection;


    /**
     * Initialize a v2 Client Hello with the given values
     *
     * @param handler the handshake handler that handles the handshake
     * @param id the session ID
     * @param suites the cipher suite array the server will use to negotiate the cipher suite
     * @param version protocol version the client tries to use for the SSL handshake
     * @param challenge the SSL 2.0 challenge value
     * @param tlsExt array of tls extensions to be used during the handshake. can be null.
     * @param sendRenegotiationProtectionRequest whether the renegotiation protection is enabled
     */
    public MessageClientHelloVersion2(final HandshakeHandler handler,
                              final SessionID id,
                              final CipherSuite[] suites,
                              final ProtocolVersion version,
                              final byte[] challenge,
                              final TLSExtension[] tlsExt,
                              final boolean sendRenegotiationProtectionRequest) {
        super(handler);
        this.sessionID = id.getID();
        this.cipherSuites = suites;
        this.protocolVersion = version;
        this.challenge = challenge;
        this.tlsExt = tlsExt;
        this.scsvRenegotiationProtection = sendRenegotiationProtectionRequest;
    }

    /**
     * Initializes a Client Hello by parsing the raw data in the given {@link InputStream}.
     *
     * @param handler the handshake handler that handles the handshake
     * @param input the input stream with the raw data describing the message
     * @param enabledCipherSuites the cipher suites that may be kept from the message
     * @throws java.io.IOException if unable to read from the <code>input</code>
     * or the encoded lengths are invalid
     *
     * @throws IllegalArgumentException if the encoded Client Hello is illegal
     */
    public MessageClientHelloVersion2(HandshakeHandler handler, InputStream input, Vector enabledCipherSuites)
      throws IOException, IllegalArgumentException {
        super(handler);

        int cipherSpecLength;
        int sessionIDLength;
        int challengeLength;

        protocolVersion = new ProtocolVersion(input, ProtocolVersions.SSL20);
        // parse cipher suites
        cipherSpecLength = Util.readUInt16(input);
        sessionIDLength = Util.readUInt16(input);
        challengeLength = Util.readUInt16(input);

        // Each SSL 2.0 cipher kind is three bytes, so the spec length must be a multiple of 3; the
        // session ID is empty or 16 bytes and the challenge 16 to 32 bytes. Anything else is
        // rejected before any buffer is allocated.
        if (cipherSpecLength > maxSSL2HelloMessageComponentLength ||
            cipherSpecLength < 0 ||
            cipherSpecLength % 3 != 0 ||
            sessionIDLength != 0 && sessionIDLength != 16 ||
            challengeLength < 16 ||
            challengeLength > 32) {
            throw new IOException(Resources.getMessage("278"));
        }

        int length = cipherSpecLength / 3;
        Vector v = new Vector(length);
        CipherSuite suite;
        for (int i = 0; i < length; i++) {
            // A pure SSL 2.0 hello holds only three-byte SSL 2.0 kinds, mapped to TLS suites; a
            // higher version lets the support class decode the entry, which may be a TLS suite in
            // SSL 2.0 form.
            if (protocolVersion.equals(ProtocolVersions.SSL20)) {
                // always three bytes.
                int tag = Util.readUInt24(input);
                int cipher = MapCipher.mapCipherToTLS(tag);
                suite = CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(), cipher);
            } else {
                CipherSuiteSupport.CipherSuiteAndTag value = 
                        CipherSuiteSupport.getCipherSuite(input, ProtocolVersions.SSL20, 
                                                        handler.getProtocolNumbers());
                suite = value.suite;
                // The signalling suite is recognised only when no real suite matched its tag, and
                // it is never added to the list.
                if (value.suite == null && 
                    value.tag == handler.getProtocolNumbers().getProtocolNumber("*", 
                        "SCSV", 
                        "TLS_RENEGO_PROTECTION_REQUEST")) {
                    scsvRenegotiationProtection = true;
                }
            }

            //unsupported/unknown ciphersuites have a null in suite
            if (suite != null && enabledCipherSuites.contains(suite)) {
                v.addElement(suite);
            }
        }
        cipherSuites = new CipherSuite[v.size()];
        v.copyInto(cipherSuites);

        // Session ID and challenge follow the whole cipher list, in that order, so they can be
        // read only after the loop.
        sessionID = new byte[sessionIDLength];
        Util.readFully(sessionID, input);

        challenge = new byte[challengeLength];
        Util.readFully(challenge, input);

    }

    /**
     * Create a Client Hello based on the attributes of this message.
     * @return a Client Hello with the same attributes as this ClientHello
     * @throws IOException on error
     */
    MessageClientHello createTLSClientHello() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32);
       
        //  We need to 0-out missing bytes
        if (challenge.length <= 32) {
            // Insert leading 0's
            for (int i = 0; i < 32 - challenge.length; i++) {
                out.write(0);
            }
            out.write(challenge);
        } else {
            // Take just the least significant 32 bytes
            for (int i = challenge.length - 32; i < challenge.length; i++) {
                out.write(challenge[i]);
            }
        }
        MessageRandom random = new MessageRandom(out.toByteArray());
        out.reset();
        // The v2 session ID is kept as raw bytes and wrapped again here for the TLS form.
        SessionID id = new SessionID(sessionID);
        MessageClientHello hello = new MessageClientHello(handler, id, cipherSuites,
                protocolVersion, random, tlsExt, scsvRenegotiationProtection);
        return hello;
    }

    /** Initializes the data to be sent through the wire */
    @Override public void initMessage() {
        initBufferVersion2(128);

        //build the cipher stream
        try {
            ByteArrayOutputStream cipherStream = new ByteArrayOutputStream();
            // As in MessageClientHello, the signalling suite is an extra trailing entry rather
            // than part of cipherSuites.
            int finishedAt = cipherSuites.length + ((scsvRenegotiationProtection) ? 1 : 0);
            for (int i = 0; i < finishedAt; i++){
                int tag;
                if (i < cipherSuites.length) {
                    tag = cipherSuites[i].getTag(handler.getProtocolNumbers());
                } else {
                    tag = (int) handler.getProtocolNumbers().getProtocolNumber("*", 
                                    "SCSV", 
                                    "TLS_RENEGO_PROTECTION_REQUEST");
                    
                }
                // For versions above SSL 2.0 every suite is first written as a three-byte entry
                // from its TLS tag; a pure SSL 2.0 hello gets only the SSL 2.0 kinds below.
                if (!protocolVersion.equals(ProtocolVersions.SSL20)) {
                    //write out the 3-byte tag
                    cipherStream.write(tag >> 16);
                    cipherStream.write(tag >> 8);
                    cipherStream.write(tag);
                }
                // Convert our local suite to the corresponding three byte
                // SSL 2.0 cipher kind.
                switch (tag) {
                    case 0x03: // TLS_RSA_EXPORT_WITH_RC4_40_MD5
                        cipherStream.write(0x02);
                        cipherStream.write(0x00);
                        cipherStream.write(0x80);
                        break;
                    case 0x04: // TLS_RSA_WITH_RC4_128_MD5
                        cipherStream.write(0x01);
                        cipherStream.write(0x00);
                        cipherStream.write(0x80);
                        break;
                    case 0xFF02:
                        cipherStream.write(0x06);
                        cipherStream.write(0x00);
                        cipherStream.write(0x40);
                        break;
                    case 0xFF03:
                        cipherStream.write(0x07);
                        cipherStream.write(0x00);
                        cipherStream.write(0xc0);
                        break;
                }
            }
            buffer.write(protocolVersion.toByteArray());

            // Cipher(s) supported are in in two bytes
            Util.writeUInt16(cipherStream.size(), buffer);

            // SessionID length is two bytes
            Util.writeUInt16(sessionID.length, buffer);
            // Challenge length is two bytes
           Util.writeUInt16(challenge.length, buffer);

           // Now take out encoded information and stuff it in the output.
           buffer.write(cipherStream.toByteArray());
           buffer.write(sessionID);
           buffer.write(challenge);

        } catch (IOException e) {
            // should never happen
            handler.getConnectionImpl().log(3, this, e);
        }
    }

    /**
     * Returns the sessionID.
     *
     * @return sessionID
     */
     byte[] getSessionID() {
        return sessionID;
    }

    /** Returns 0, the message type of an SSL2.0 Client Hello. */
    @Override public int getMessageType() {
        // Message type 0 here, while getHandshakeType still reports 1, so both values must be
        // kept.
        return 0;
    }


    /**
     * Returns the protocolVersion.
     *
     * @return protocolVersion
     */
    ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Returns the challenge.
     *
     * @return challenge
     */
    byte[] getChallenge() {
        return challenge;
    }

    /**
     * Returns the cipherSuites.
     *
     * @return cipherSuites
     */
    CipherSuite[] getCipherSuites() {
        return cipherSuites;
    }

    /**
     * {@inheritDoc}
     * This will always be the Client Hello type (1).
     */
    @Override
    public int getHandshakeType() {
        return 1;
    }

    /**
     * Writes a dump summary about the Client Hello to the PrintStream.
     * {@inheritDoc}
     */
  @Override public void dump(PrintStream out) {
    if (verboseLevel >= 1) {
      out.println("  SSL2.0 RECORD CLIENT HELLO");
    }
    boolean highVerbose = verboseLevel >= 3;
    if (verboseLevel >= 2) {
      // write out supported cipher suites
      out.println("    Cipher Suites");
      if (highVerbose && cipherSuites != null) {
        for (int j = 0; j < cipherSuites.length; j++) {
          out.println("      " + cipherSuites[j].getDescription());
        }
      }
      if (scsvRenegotiationProtection) {
          out.println("      TLS_RENEGO_PROTECTION_REQUEST");
      }

      out.println("    Challenge");
      if (highVerbose) {
        MessageDumpUtil.dumpHex(challenge, out, "      ");
      }
      out.println("    ProtocolVersion");
      if (highVerbose) {
        out.println("      " + protocolVersion.getDescription());
      }
    }
  }
  
   /**
     * Returns true if the Client Hello contains the SCSV renegotiation protection cipher suite
     * @return true if the Client Hello has SCSV renegotiation protection cipher suite
     *
     */
    public boolean getSCSVRenegotiationProtection(){
        return scsvRenegotiationProtection;
    }
  
}
