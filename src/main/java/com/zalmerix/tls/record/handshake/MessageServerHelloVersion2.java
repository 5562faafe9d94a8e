package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This class implements the SSL2.0 handshake "ServerHello" message.
 */
// SSL_MT_SERVER_HELLO

public final class MessageServerHelloVersion2 extends HandshakeMessage {

	/**
	 * Chosen CipherSuite
	 */
	private int cipherSuiteTag;

	/**
	 * Protocol version
	 */
	private ProtocolVersion protocolVersion = new ProtocolVersion(0, 2);

	private int cert_length;

	/**
	 * Non-zero if the session id has been matched in the cache
	 */
	private int session_ID_hit;

	/**
	 * The server's x509 certificate
	 */
	private X509Certificate ServerCertificate;

	/**
	 * The Chosen cipher suites Specifications
	 */
	private CipherSuite[] cipherSuites;

	/**
	 * The connection ID
	 */
	private byte[] ConnectionID;

	private int CertificateType;

	private int cipher_spec_length = 0;

	/**
	 * Constructor for outgoing data.
	 */
	public MessageServerHelloVersion2(HandshakeHandler newHandler,
			byte[] ConnectionID, int session_ID_hit,
			CipherSuite[] cipherSuites, X509Certificate ServerCertificate) {
		super(newHandler);

		this.ConnectionID = ConnectionID;
		this.cipherSuites = cipherSuites;
		this.session_ID_hit = session_ID_hit;
		this.ServerCertificate = ServerCertificate;

	}

	boolean IsValidConnectionID(int size) {
		// Connection IDs from 16 to 32 bytes long are accepted.
		if ((size > 15 && size < 33))
			return true;
		else
			return false;
	}

	/**
	 * Constructor for incoming data.
	 */
	public MessageServerHelloVersion2(HandshakeHandler newHandler,
			InputStream in, Vector enabledCipherSuites) throws IOException {
		super(newHandler);

		// Session ID hit
		session_ID_hit = Util.readUInt8(in);

		// Certificate type
		CertificateType = Util.readUInt8(in);

		// Server version
		protocolVersion = new ProtocolVersion(in);

		// Certificate length
		int CertificateLength = Util.readUInt16(in);

		// Cipher Suites Length
		int CipherSuiteLength = Util.readUInt16(in);

		// ConnectionID length
		int ConnectionIDLength = Util.readUInt16(in);
		// The connection ID length is checked before any variable-length data is read, so a bad
		// length stops parsing early.
		if (!IsValidConnectionID(ConnectionIDLength)) {
			throw new IOException("ConnectionID length invalid");
		}

		// Certificate load, parsed directly with X509V3CertImpl
		if (CertificateLength > 0) {
			try {
				byte[] certificate = new byte[CertificateLength];
				Util.readFully(certificate, in);
				ServerCertificate = new X509V3CertImpl(certificate);
			} catch (CertificateException e) {
				handler.getConnectionImpl().log(3, this, e);
				throw new IOException(e.getMessage());
			}
		}

		// Cipher Specification

		Vector cipherSuiteVector = new Vector(CipherSuiteLength / 3);

		for (int i = 0; i < CipherSuiteLength; i += 3) {
			int tag = Util.readUInt24(in);
			// Add this cipher.
			CipherSuite suite = CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(),
					MapCipher.mapCipherToTLS(tag));
			if (suite != null && enabledCipherSuites.contains(suite)) {
				cipherSuiteVector.addElement(suite);
			}
		}
		// Initialize cipherSuites array.
		cipherSuites = new CipherSuite[cipherSuiteVector.size()];

		cipherSuiteVector.copyInto(cipherSuites);

		// Connection ID value
		ConnectionID = new byte[ConnectionIDLength];
		Util.readFully(ConnectionID, in);
	}

	public int getHandshakeType() {
		return (4); //SSL_MT_SERVER_HELLO
	}

	public int getMessageType() {
		return (0);
	}

	/**
	 * Retrieves the connection ID
	 * 
	 * @return byte[] connection ID from the server.
	 */
	byte[] getConnectionID() {
		return (ConnectionID);
	}

	/**
	 * Retrieves the certificate Type
	 * 
	 * @return int certificate Type from the server.
	 */
	int getCertificateType() {
		return (CertificateType);
	}

	/**
	 * Retrieves the cipherSuites
	 * 
	 * @return Cipher Suites from the server.
	 */
	CipherSuite[] getCipherSuites() {
		return (cipherSuites);
	}

	/**
	 * getServerCertificate
	 * 
	 * @return X509Certificate server certificate.
	 */
	public X509Certificate getCertificateChain() {
		return this.ServerCertificate;
	}

	/*
	 * Returns the result from the server Return 0 if the session id is not in
	 * the cache
	 */
	int getSession_ID_hit() {
		return (session_ID_hit);
	}

	/**
	 * Generates a "ServerHello" message to the output buffer, prior to sending.
	 */
	public void initMessage() {

		byte[] certBuffer = null;

		int certLength = 0;

		// cert_length and cipher_spec_length are never set here and stay 0, so this is just a
		// starting size for the buffer.
		int bufferSizeEstimate = 11 + ConnectionID.length + cert_length
				+ cipher_spec_length;

		ByteArrayOutputStream cipherStream = new ByteArrayOutputStream();

		initBufferVersion2(bufferSizeEstimate);

		try {

			buffer.write(this.session_ID_hit);

			// Certificate type: 0 on a session hit, 1 otherwise
			if (this.session_ID_hit != 0) {
				buffer.write(0);
			} else {
				buffer.write(1);
			}
			// Certificate and cipher suite
			if (session_ID_hit == 0) {
				certBuffer = new byte[bufferSizeEstimate];
				// The certificate's encoded bytes replace the array allocated on the line above.
				certBuffer = this.ServerCertificate.getEncoded();
				certLength = certBuffer.length;

				// Write the Cipher
				for (int i = 0; i < cipherSuites.length; i++) {

					int CipherTag = MapCipher.mapCipherToSSL2(cipherSuites[i]
							.getTag(handler.getProtocolNumbers()));
					Util.writeUInt24(CipherTag, cipherStream);
				}
			}
			byte[] protocolVersionBytes = protocolVersion.toByteArray();

			buffer.write(protocolVersionBytes);

			// The three lengths come before the data, in the order certificate, cipher specs,
			// connection ID, as the parser expects.
			Util.writeUInt16(certLength, buffer);
			Util.writeUInt16(cipherStream.size(), buffer);
			Util.writeUInt16(ConnectionID.length, buffer);
			if (certLength != 0)
				buffer.write(certBuffer);
			if (cipherStream.size() != 0)
				buffer.write(cipherStream.toByteArray());
			buffer.write(this.ConnectionID);
		} catch (Exception e) {
			handler.getConnectionImpl().log(3, this, e);
		}

	}

	/**
	 * Dumps the specified object contents.
	 * 
	 * @param out
	 *            PrintStream to which dump will be written
	 */
	public void dump(PrintStream out) {
		if (verboseLevel >= 1) {
			out.println("  SSL2.0 RECORD SERVER HELLO");
		}

		boolean highVerbose = (verboseLevel >= 3);

		if (verboseLevel >= 2) {
			out.println("    ConnectionID ");
			if (highVerbose) {
				MessageDumpUtil.dumpHex(ConnectionID, out, "      ");
			}

			// dump negotiated cs
			out.println("    cipherSuites ");
			if (highVerbose && cipherSuites != null) {
				for (int j = 0; j < cipherSuites.length; j++) {
					out.println("      " + cipherSuites[j].getDescription());
				}
			}

			out.println("    Protocol Version: "
					+ protocolVersion.getDescription());

			out.println("    Cert Length: " + cert_length);

			out.println("    Certificate Type: " + CertificateType);

			out.println("    Server Certificate");
			if (highVerbose) {
				MessageDumpUtil.dumpCert(out, this.ServerCertificate, "      ");
			}
		}
	}
}
