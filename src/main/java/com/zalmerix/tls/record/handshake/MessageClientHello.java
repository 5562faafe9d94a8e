package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSRenegotiationIndicationExtension;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This represents a Client Hello handshake message.
 * This class is responsible for the marshalling and unmarshalling of the message.
 */
public final class MessageClientHello extends HandshakeMessage {
    private SessionID sessionID;
    private CipherSuite[] cipherSuites;
    private boolean scsvRenegotiationProtection;
    private MessageRandom random;
    private ProtocolVersion protocolVersion;
    private TLSExtension[] tlsExt;


    /**
     * Initialize a Client Hello with the given values
     *
     * @param handler the handshake handler that handles the handshake
     * @param id the session ID
     * @param suites the cipher suite array the server will use to negotiate the cipher suite
     * @param version protocol version the client tries to use for the SSL handshake
     * @param rand 32 bytes of random data represented via the MessageRandom class
     * @param tlsExt array of tls extensions to be used during the handshake. can be null.
     * @param scsvRenegotiationProtection whether the SCSV renegotiation protection is enabled
     */
    public MessageClientHello(final HandshakeHandler handler,
                              final SessionID id,
                              final CipherSuite[] suites,
                              final ProtocolVersion version,
                              final MessageRandom rand,
                              final TLSExtension[] tlsExt,
                              final boolean scsvRenegotiationProtection) {
        super(handler);
        this.sessionID = id;
        this.cipherSuites = suites;
        this.protocolVersion = version;
        this.random = rand;
        this.tlsExt = tlsExt;
        this.scsvRenegotiationProtection = scsvRenegotiationProtection;
    }

    /**
     * Initializes a Client Hello by parsing the raw data in the given {@link InputStream}.
     *
     * @param handler the handshake handler that handles the handshake
     * @param input the input stream with the raw data describing the message
     * @param recordVersion version of the record layer as found in the header
     * @throws java.io.IOException if unable to read from the <code>input</code>
     *
     * @throws IllegalArgumentException if the encoded Client Hello is illegal
     */
    public MessageClientHello(HandshakeHandler handler, InputStream input, ProtocolVersion recordVersion)
      throws IOException, IllegalArgumentException {
      super(handler);
      int length;
      protocolVersion = new ProtocolVersion(input, recordVersion);
      random = new MessageRandom(input);
      sessionID = new SessionID(input);

      // parse cipher suites
      length = Util.readUInt16(input) / 2;

      CipherSuite[] suites;
      Vector v = new Vector(length);
      long renegotiationProtection = handler.getProtocolNumbers().getProtocolNumber("*", 
                        "SCSV", 
                        "TLS_RENEGO_PROTECTION_REQUEST");
      for (int i = 0; i < length; i++) {
          CipherSuiteSupport.CipherSuiteAndTag ct = 
                CipherSuiteSupport.getCipherSuite(input, ProtocolVersion.TLS10, 
                                            handler.getProtocolNumbers());
          //  check if the TLS_RENEGO_PROTECTION_REQUEST cipher suite is present
          if (ct.tag == renegotiationProtection) {
              scsvRenegotiationProtection = true;
          }
          //unsupported/unknown ciphersuites have a null in suite
          if (ct.suite != null) {
              v.addElement(ct.suite);
          }
      }
      suites = new CipherSuite[v.size()];
      v.copyInto(suites);
      cipherSuites = suites;

      // skip the compression methods
      Util.readBytesLength8(input);

      //get extensions if available
      length = 0; //length of the extensions
      int total = 0; //total size of array
      ArrayList tlsExtList = new ArrayList();
      // Extensions are optional, so an input with nothing left after compression ends the message.
      // The block length read here is never checked against what follows.
      if (input.available() > 0) {
          //Next two bytes MUST be the length of the extension content
          length = Util.readUInt16(input);
      }
      // now decode the extensions
      while (input.available() > 0) {
          //next two bytes is an integer to represent the type
          int extType = Util.readUInt16(input);
          //next two bytes will be the length of the extension
          length = Util.readUInt16(input);
          byte[] extBytes = new byte[length];
          Util.readFully(extBytes, input);
          TLSExtension tlsext = TLSExtension.getInstance(handler.getProtocolNumbers(), extType);
          // Unknown extension types are skipped, but their bytes were already read so the stream
          // stays aligned.
          if (tlsext == null) {
              continue;
          }
          tlsext.decode(extBytes);
          tlsExtList.add(tlsext);
          total++;
      }
      // With no recognised extensions tlsExt stays null, not an empty array; callers and
      // initMessage test for null.
      if (total > 0) {        
        tlsExt = new TLSExtension[total];
        tlsExt = (TLSExtension[])tlsExtList.toArray(tlsExt);
      }
    }

    /** Initializes the data to be sent through the wire */
    @Override
    public void initMessage() {
        initBuffer(128);
        try {
            buffer.write(protocolVersion.toByteArray());
            buffer.write(random.toByteArray());
            buffer.write(sessionID.toByteArray());

            // Cipher(s) supported are in in two bytes
            // beware of the RENEGO tag
            int effectiveCipherSuitesLength = cipherSuites.length +
                                                    (scsvRenegotiationProtection ? 1 : 0);
            
            int temp = 2 * effectiveCipherSuitesLength;
            // Two-byte big-endian length; write(int) keeps only the low 8 bits, so shifting by 8
            // gives the high byte.
            buffer.write(temp >> 8);
            buffer.write(temp);

            for (int i = 0; i < effectiveCipherSuitesLength; i++) {
                int tag;
                if (i < cipherSuites.length) {
                    tag = cipherSuites[i].getTag(handler.getProtocolNumbers());
                } else {
                    tag = (int) handler.getProtocolNumbers().getProtocolNumber("*", 
                        "SCSV", 
                        "TLS_RENEGO_PROTECTION_REQUEST");
                }
                buffer.write(tag >> 8);
                buffer.write(tag);
            }

            // Compression is handled in a single bite.
            buffer.write(1);  // one byte is next
            buffer.write(0);  // and the value is zero to signify Null Compression
            //if there are extensions, write the extensions
            if (tlsExt != null) {
                ByteArrayOutputStream tlsExtBuffer = new ByteArrayOutputStream();
                for (int i=0;i< tlsExt.length;i++) {
                    // Every extension is given the handshake's ECC draft number before encoding,
                    // since the encoding may depend on it.
                    tlsExt[i].setECCDraftNo(getECCDraftNo());
                    tlsExtBuffer.write(tlsExt[i].encode(true));
                }
                int temp1 = tlsExtBuffer.size();
                buffer.write(temp1 >> 8);  // extension data has this much length
                buffer.write(temp1);  
                buffer.write(tlsExtBuffer.toByteArray());  //write the actual extension bytes
            }

        } catch (IOException e) {
            // should never happen
            handler.getConnectionImpl().log(3, this, e);
        }
    }


    /**
     * @return the session ID if available
     */
    SessionID getSessionID() {
        return sessionID;
    }

    /**
     * @return the client random
     * @see MessageRandom
     */
    MessageRandom getRandom() {
        return random;
    }

    /**
     * @return the protocol version
     */
    ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    /** Returns cipher suites supported */
    CipherSuite[] getCipherSuites() {
        return cipherSuites;
    }

    /** Returns the array of tls extensions.*/
    TLSExtension[] getTLSExtensions() {
        return tlsExt;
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
            out.println("  CLIENT HELLO");
        }

        boolean highVerbose = verboseLevel >= 3;
        if (verboseLevel >= 2) {
            // write out supported cipher suites
            out.println("    Cipher Suites ");
            if (highVerbose && cipherSuites != null) {
                for (int j = 0; j < cipherSuites.length; j++) {
                    out.println("      " + cipherSuites[j].getDescription());
                }
            }
            if (scsvRenegotiationProtection) {
                out.println("      TLS_RENEGO_PROTECTION_REQUEST");
            }
            out.println("    Session ID ");
            if (highVerbose) {
                MessageDumpUtil.dumpHex(sessionID.getID(), out, "      ");
            }
            out.println("    Message Random");
            if (highVerbose) {
				MessageDumpUtil.dumpHex(random.getRandomBytes(), out, "      ");
            }
            out.println("    ProtocolVersion ");
            if (highVerbose) {
                out.println("      " + protocolVersion.getDescription());
            }
            out.println("    RecordVersion ");
            if (highVerbose) {
                // The record version is kept inside the ProtocolVersion and shown here as its own
                // version.
                out.println("      " + new ProtocolVersion(protocolVersion.getRecordVer()).getDescription());
            }

            if (tlsExt != null) {
                out.println("    TLSExtension ");
                if (highVerbose) {
                    for (int i = 0; i < tlsExt.length; i++) {
                        tlsExt[i].dump(out, "      ");
                    }
                }
            }
        }
    }

    /**
     * Returns true if there is a {@link TLSRenegotiationIndicationExtension}
     * @return true if the Client Hello has a renegotiation indication extension
     *
     */
    public boolean hasRenegotiationIndication() {
        // A null extension array counts as no renegotiation indication.
        for (int i = 0; tlsExt != null && i < tlsExt.length; i++) {
            if (tlsExt[i] instanceof TLSRenegotiationIndicationExtension) {
                return true;
            }
        }
        return false;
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
