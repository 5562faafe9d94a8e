package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.extension.TLSExtension;
import com.zalmerix.tls.extension.TLSStatusRequestExtension;
import com.zalmerix.tls.extension.TLSStatusRequestV2Extension;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * This class is used to encapsulate the SSL handshake "ServerHello" message.
 */
public final class MessageServerHello extends HandshakeMessage {

	/**
	 * SSL Session ID
	 */
	private SessionID sessionID;

	/**
	 * Chosen CipherSuite
	 */
	private int cipherSuiteTag;

	/**
	 * Random bytes
	 */
	private MessageRandom random;

	/**
	 * Protocol version
	 */
	private ProtocolVersion protocolVersion;

	/**
	 * TLS Extension
	 */
	private TLSExtension[] tlsExt;

	/**
	 * Constructor for outgoing data.
	 */
	public MessageServerHello(HandshakeHandler newHandler,
			SessionID sessionID, int cipherSuiteTag, MessageRandom random,
			ProtocolVersion protocolVersion, TLSExtension[] tlsExt) {
		super(newHandler);

		this.sessionID = sessionID;
		this.cipherSuiteTag = cipherSuiteTag;
		this.random = random;
		this.protocolVersion = protocolVersion;
		// TLS Extension
		this.tlsExt = tlsExt;
	}

	/**
	 * Constructor for incoming data.
	 */
	public MessageServerHello(HandshakeHandler newHandler, InputStream in)
			throws IOException {
		super(newHandler);

		// The fields are read in wire order: version, 32-byte random, session ID, two-byte suite,
		// one-byte compression.
		protocolVersion = new ProtocolVersion(in);

		random = new MessageRandom(in);

		sessionID = new SessionID(in);

		cipherSuiteTag = Util.readUInt16(in);

		Util.readUInt8(in); // compression method, ignored

		// TLS Extension Start
		int numExts = 0;
		TLSExtension ext = null;
		int tlsExtType;
		int extsLength;
		byte[] extData;
		ArrayList extsList = new ArrayList();

		// The total length of the extension block is read but not used; parsing simply goes on
		// until the stream runs out.
		if (in.available() > 0) {
			extsLength = Util.readUInt16(in);
		}

		while (in.available() > 0) {
			tlsExtType = Util.readUInt16(in);
			extsLength = Util.readUInt16(in);
			//if the extension data is not empty for status request
			//raise en exception to reject the message
			if ((tlsExtType == TLSStatusRequestExtension.DEFAULT_EXT_NUMBER 
					|| tlsExtType == TLSStatusRequestV2Extension.DEFAULT_EXT_NUMBER) && extsLength > 0) {
				SSLLog.log(3, this, "Extension of type status request " +
						"must have empty extension data in the SERVER_HELLO");
				throw new IOException("Extension data is not empty in status request.");
			}
			// Each extension's data is read before its type is looked up, so unknown types are
			// still skipped past cleanly.
			extData = new byte[extsLength];
			Util.readFully(extData, in);
			ext = TLSExtension.getInstance(newHandler.getProtocolNumbers(), tlsExtType);
			if (ext == null) {
				//unsupported extensions are skipped
				continue;
			} else {
				ext.decode(extData);
			}
			extsList.add(ext);
			numExts++;
		}
		// If no supported extensions are found, tlsExt stays null rather than being an empty
		// array.
		if (numExts > 0) {
			tlsExt = new TLSExtension[numExts];
			tlsExt = (TLSExtension[]) extsList.toArray(tlsExt);
		}
	}

	/**
	 * Generates a "ServerHello" message to the output buffer, prior to sending.
	 */
	public void initMessage() {
		// Sixty-eight is only the initial size of the growable buffer.
		initBuffer(68);

		try {
			byte[] protocolVersionBytes = protocolVersion.toByteArray();
			byte[] randomBytes = random.toByteArray();
			byte[] sessionIDBytes = sessionID.toByteArray();

			buffer.write(protocolVersionBytes);

			buffer.write(randomBytes);

			buffer.write(sessionIDBytes);

			// The two-byte suite tag is written big-endian.
			buffer.write(cipherSuiteTag >> 8);
			buffer.write(cipherSuiteTag);

			// Not supporting compression option at this time
			buffer.write(0); // compression mode

			// TLS Extensions Start -----------------------------
			if (tlsExt != null){
				ByteArrayOutputStream extsBAOS = new ByteArrayOutputStream();
                for (int i = 0; i < tlsExt.length; i++) {
                    // Each extension is told the ECC draft number before it is encoded, since that
                    // may change its encoding.
                    tlsExt[i].setECCDraftNo(this.getECCDraftNo());
                    extsBAOS.write(tlsExt[i].encode(false));
                }
                // The extension length is written as two big-endian bytes, so the total must stay
                // below 65536.
                int extsLength = extsBAOS.size();
		        buffer.write(extsLength >> 8);
		        buffer.write(extsLength);
		        buffer.write(extsBAOS.toByteArray());
			}
			// TLS Extensions End --------------------------------------------
		} catch (IOException e) {
			handler.getConnectionImpl().log(3, this, e);
		}
	}

	/**
	 * Retrieves the session ID negotiated in this exchange.
	 * 
	 * @return SessionID ID of this session.
	 */
	SessionID getSessionID() {
		return (sessionID);
	}

	/**
	 * Retrieves the random data from the server.
	 * 
	 * @return MessageRandom random data from the server.
	 */
	MessageRandom getRandom() {
		return (random);
	}

	/**
	 * Retrieves the protocol version.
	 * 
	 * @return protocol version from the server.
	 */
	ProtocolVersion getProtocolVersion() {
		return (protocolVersion);
	}

	/**
	 * TLS Extension Retrieves all included Extensions.
	 * 
	 * @return TLSExtension[].
	 */
	TLSExtension[] getTLSExtensions() {
		return tlsExt;
	}

	/**
	 * Retrieves the CipherSuite tag for the CipherSuite negotiated in this
	 * exchange.
	 * 
	 * @return int negotiated CipherSuite's tag value.
	 */
	int getCipherSuiteTag() {
		return (cipherSuiteTag);
	}

	/**
	 * Retrieves the handshake message type of this message.
	 * 
	 * @return int handshake message type
	 */
	public int getHandshakeType() {
		return (2);
	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  SERVER HELLO");
		}

		boolean highVerbose = (verboseLevel >= 3);

		if (verboseLevel >= 2) {
			out.println("    SessionID ");
			if (highVerbose && sessionID != null) {
				MessageDumpUtil.dumpHex(sessionID.getID(), out, "      ");
			}

			// dump negotiated cs
			out.println("    Negotiated cipher suite ");
			if (highVerbose) {
				if (CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(), this.cipherSuiteTag) != null) {
					out.println("      "
							+ CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(),
									this.cipherSuiteTag).getDescription());
				} else {
					out.println("      Unsupported CipherSuite. Tag: "
							+ this.cipherSuiteTag);
				}
			}

			out.println("    Random Message");
			if (highVerbose) {
				MessageDumpUtil.dumpHex(random.getRandomBytes(), out, "      ");
			}

			out.println("    ProtocolVersion ");
			if (highVerbose) {
				out.println("      " + protocolVersion.getDescription());
			}

			out.println("    RecordVersion ");
			if (highVerbose) {
				// This prints the record-layer version that the protocol version reports, not a
				// separate field.
				out.println("      "
						+ new ProtocolVersion(protocolVersion.getRecordVer())
								.getDescription());
			}

			// TLS Extension Start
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
}
