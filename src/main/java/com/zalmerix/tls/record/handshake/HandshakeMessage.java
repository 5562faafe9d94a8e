package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.record.Message;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.cert.CertificateException;
import java.util.Vector;

/**
 * Base class of the handshake messages. A TLS/SSL 3.0 message is encoded as
 * a type octet, a 24-bit body length and the body; an SSL 2.0 message as a
 * type octet and the body. A subclass writes its body in initMessage(), after
 * initBuffer() or initBufferVersion2() has started the buffer with the
 * header. A message read from the peer keeps the bytes it came in, so that
 * the handshake hashes see exactly what was sent.
 */
public abstract class HandshakeMessage implements Message {

	/** Largest vector accepted in a client key exchange message. */
	static int maxClientKeyExchangeMessageLength = 4096;

	/** Largest vector accepted in a server key exchange message (p, g, Ys, signature). */
	static int maxServerKeyExchangeComponentLength = 4096;

	/** Largest cipher spec list accepted in an SSL 2.0 CLIENT-HELLO. */
	static int maxSSL2HelloMessageComponentLength = 1024;

	/** Largest encrypted key accepted in an SSL 2.0 CLIENT-MASTER-KEY. */
	static int maxSSL2MasterKeyComponentLength = 1024;

	/** Largest signature accepted in a certificate verify message. */
	static int maxCertificateVerifySignatureLength = 4096;

	/** The handler of the handshake this message belongs to. */
	protected HandshakeHandler handler;

	/** The encoded message, header first, while initMessage() builds it. */
	protected ByteArrayOutputStream buffer = null;

	/** Detail of dump(): 0 nothing, 1 the name, 2 the fields, 3 their values. */
	protected int verboseLevel = 0;

	private int eccDraftNo = -1;

	/** True when the buffer holds an SSL 2.0 message (no length field). */
	private boolean version2 = false;

	/** The encoded message: the bytes received, or those built once for sending. */
	private byte[] encoded = null;

	protected HandshakeMessage(HandshakeHandler handler) {
		this.handler = handler;
	}

	/**
	 * Returns the handshake type (TLS: 0-22, SSL 2.0: 0-8).
	 */
	public abstract int getHandshakeType();

	/**
	 * Writes the message into buffer, starting with initBuffer() or initBufferVersion2().
	 */
	public abstract void initMessage();

	public abstract void dump(PrintStream out);

	/**
	 * Starts the buffer with a TLS handshake header: the type and a 24-bit length that
	 * toByteArray() fills in.
	 *
	 * @param size expected body size
	 */
	protected void initBuffer(int size) {
		buffer = new ByteArrayOutputStream(size + 4);
		buffer.write(getHandshakeType());
		buffer.write(0);
		buffer.write(0);
		buffer.write(0);
		version2 = false;
	}

	/**
	 * Starts the buffer with an SSL 2.0 header: the type octet only.
	 *
	 * @param size expected body size
	 */
	protected void initBufferVersion2(int size) {
		buffer = new ByteArrayOutputStream(size + 1);
		buffer.write(getHandshakeType());
		version2 = true;
	}

	/**
	 * Handshake messages go in handshake records (22); SSL 2.0 messages override this with 0.
	 */
	public int getMessageType() {
		return 22;
	}

	public int getMessageLength() {
		return toByteArray().length;
	}

	/**
	 * Returns the encoded message. A message to send is built once, so that the bytes hashed
	 * and the bytes sent are the same.
	 */
	public byte[] toByteArray() {
		if (encoded == null) {
			initMessage();
			byte[] result = buffer.toByteArray();
			if (!version2) {
				int length = result.length - 4;
				result[1] = (byte) (length >> 16);
				result[2] = (byte) (length >> 8);
				result[3] = (byte) length;
			}
			encoded = result;
		}
		return encoded;
	}

	public void setVerboseLevel(int verboseLevel) {
		this.verboseLevel = verboseLevel;
	}

	public int getVerboseLevel() {
		return verboseLevel;
	}

	public void setECCDraftNo(int draftNo) {
		this.eccDraftNo = draftNo;
	}

	public int getECCDraftNo() {
		return eccDraftNo;
	}

	public String dump() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		dump(ps);
		ps.flush();
		return baos.toString();
	}

	/**
	 * Reads one TLS/SSL 3.0 handshake message. The key exchange messages are parsed by the key
	 * agreement of the pending cipher suite.
	 *
	 * @param handler the handshake handler
	 * @param in the buffered handshake bytes
	 * @param suite the pending cipher suite
	 * @param version the version of the record that carried the message
	 * @return the message
	 * @throws IOException if the buffer does not hold the whole message yet
	 * @throws CertificateException if a certificate cannot be parsed
	 * @throws IllegalArgumentException if the type is unknown or the message is malformed
	 */
	static HandshakeMessage create(HandshakeHandler handler, InputStream in, CipherSuite suite,
			ProtocolVersion version) throws IOException, CertificateException, IllegalArgumentException {
		int type = in.read();
		if (type == -1) {
			throw new IOException("Not enough data");
		}
		int length = Util.readUInt24(in);
		if (in.available() < length) {
			throw new IOException("Not enough data");
		}
		byte[] message = new byte[length + 4];
		message[0] = (byte) type;
		message[1] = (byte) (length >> 16);
		message[2] = (byte) (length >> 8);
		message[3] = (byte) length;
		System.arraycopy(Util.readBytes(in, length), 0, message, 4, length);
		ByteArrayInputStream body = new ByteArrayInputStream(message, 4, length);

		HandshakeMessage result;
		try {
			result = createMessage(handler, type, body, suite.getKeyAgreementAlgorithm(), version);
		} catch (CertificateException e) {
			throw e;
		} catch (IOException e) {
			// the whole message is here, so it is malformed, not short
			throw new IllegalArgumentException(e.toString());
		}
		result.encoded = message;
		return result;
	}

	private static HandshakeMessage createMessage(HandshakeHandler handler, int type,
			ByteArrayInputStream in, int ka, ProtocolVersion version)
			throws IOException, CertificateException {
		switch (type) {
			case 0:
				return new MessageHelloRequest(handler);
			case 1:
				return new MessageClientHello(handler, in, version);
			case 2:
				return new MessageServerHello(handler, in);
			case 11:
				return new MessageCertificate(handler, in);
			case 12:
				switch (ka) {
					case 1: case 2: case 3: case 4: case 9: case 10: case 11:
						return new MessageServerKeyExchangeDH(handler, in);
					case 18:
						return new MessageServerKeyExchangeDHPSK(handler, in);
					case 6: case 7: case 8:
						return new MessageServerKeyExchangeRSA(handler, in);
					case 17: case 19:
						return new MessageServerKeyExchangePSK(handler, in);
					case 13:
						return new MessageServerKeyExchangeECMQV(handler, in);
					case 14: case 15: case 16:
						return new MessageServerKeyExchangeECDHE(handler, in);
					default:
						throw new IllegalArgumentException("No server key exchange for key agreement " + ka);
				}
			case 13:
				return new MessageCertificateRequest(handler, in, version);
			case 14:
				return new MessageServerHelloDone(handler);
			case 15:
				return new MessageCertificateVerify(handler, in);
			case 16:
				switch (ka) {
					case 1: case 2: case 3: case 4: case 9: case 10: case 11:
						return new MessageClientKeyExchangeDH(handler, in);
					case 18:
						return new MessageClientKeyExchangeDHPSK(handler, in);
					case 5: case 12: case 14: case 15: case 16:
						return new MessageClientKeyExchangeECDH(handler, in);
					case 6: case 7: case 8:
						return new MessageClientKeyExchangeRSA(handler, in, version);
					case 19:
						return new MessageClientKeyExchangeRSAPSK(handler, in, version);
					case 13:
						return new MessageClientKeyExchangeECMQV(handler, in);
					case 17:
						return new MessageClientKeyExchangePSK(handler, in);
					default:
						throw new IllegalArgumentException("No client key exchange for key agreement " + ka);
				}
			case 20:
				return new MessageFinished(handler, in, version);
			case 22:
				return new MessageCertificateStatus(handler, in);
			default:
				throw new IllegalArgumentException("Unknown handshake type " + type);
		}
	}

	/**
	 * Reads one SSL 2.0 handshake message: the type octet and the body, as one record holds
	 * them.
	 *
	 * @param handler the handshake handler
	 * @param data the record content
	 * @param enabledCipherSuites the suites that may be taken from a hello
	 * @return the message
	 * @throws IOException if the message is malformed
	 * @throws IllegalArgumentException if the type is unknown
	 */
	static HandshakeMessage createVersion2(HandshakeHandler handler, byte[] data,
			Vector enabledCipherSuites)
			throws IOException, HandshakeWouldBlockException, IllegalArgumentException {
		if (data.length == 0) {
			throw new IllegalArgumentException("Empty SSL2 handshake message");
		}
		ByteArrayInputStream in = new ByteArrayInputStream(data, 1, data.length - 1);
		HandshakeMessage result;
		switch (data[0] & 0xFF) {
			case 0:
				result = new MessageSSL2Error(handler, in);
				break;
			case 1:
				result = new MessageClientHelloVersion2(handler, in, enabledCipherSuites);
				break;
			case 2:
				result = new MessageClientMasterKey(handler, in);
				break;
			case 3:
				result = new MessageFinishedVersion2(handler, 1, in);
				break;
			case 4:
				result = new MessageServerHelloVersion2(handler, in, enabledCipherSuites);
				break;
			case 5:
				result = new MessageServerVerify(handler, in);
				break;
			case 6:
				result = new MessageFinishedVersion2(handler, 0, in);
				break;
			case 7:
				result = new MessageRequestCertificate(handler, in);
				break;
			case 8:
				result = new MessageClientCertificate(handler, in);
				break;
			default:
				throw new IllegalArgumentException("Unknown SSL2 handshake type " + (data[0] & 0xFF));
		}
		result.encoded = data;
		result.version2 = true;
		return result;
	}
}
