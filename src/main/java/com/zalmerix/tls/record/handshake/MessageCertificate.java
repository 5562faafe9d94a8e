/*
 * Builds or parses the body of a TLS CERTIFICATE handshake message. The body is a 24-bit total
 * length followed by one entry per certificate, each a 24-bit length and the encoded certificate
 * bytes. The stream constructor reads entries until the bytes it has consumed reach the declared
 * total, and wraps each entry in an X509V3CertImpl. If the chain is not empty, it then checks it
 * with ProtectedKeyManager against the handler's supported curves and point formats, and on TLS
 * 1.2 also its signature/hash algorithms. initMessage writes the stored chain back in the same
 * layout.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.interfaceimpl.ProtectedKeyManager;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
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
 * A CERTIFICATE message.
 */
public final class MessageCertificate extends HandshakeMessage {
	/** The array of certificates to send. */
	private X509Certificate certificateChain[];

	/**
	 * Creates a CERTIFICATE message using an array of certificates.
	 */
	public MessageCertificate(HandshakeHandler handler, X509Certificate certificates[]) {
		super(handler);
		certificateChain = certificates;
	}

	/**
	 * Creates a CERTIFICATE message from an input stream.
	 */
	public MessageCertificate(HandshakeHandler handler, InputStream in) throws IOException,
		CertificateException {
		super(handler);

		Vector<X509Certificate> chain = new Vector<X509Certificate>();
		// chainLength is the total byte size of all entries, not a certificate count, and anything
		// above the configured maximum handshake length is rejected before any entry is read.
		int chainLength = Util.readUInt24(in);
		if (chainLength > TLSSystem.getMaxHandshakeMessageLength())
			throw new IOException(Resources.getMessage("275") +
				" " + TLSSystem.getMaxHandshakeMessageLength());
		for (int i = 0; i < chainLength;) {
			// The limit is what remains of the declared total after this entry's own 3-byte length
			// prefix; with chainLength 1000 and i 0 an entry may be at most 997 bytes. A null
			// result is treated as failure.
			byte certificate[] = Util.readBytesLength24(in, chainLength - (i + 3));
			if (certificate == null)
				throw new IOException(Resources.getMessage("276") +
					" " + TLSSystem.getMaxHandshakeMessageLength());
			// i advances by the entry body plus its 3-byte prefix; two certificates of 500 and 494
			// bytes in a 1000-byte list move i to 503, then to 1000, which ends the loop.
			i += certificate.length + 3;
			chain.addElement(new X509V3CertImpl(certificate));
		}

		certificateChain = new X509Certificate[chain.size()];
		chain.copyInto(certificateChain);

		// validate the received certificate chain
		String saha = null;
		// The signature/hash algorithm list is only given to validation on TLS 1.2; on earlier
		// versions null is passed.
		if (handler.getProtocolVersion().isTLS12()) {
			saha = handler.getMySignatureHashAlgorithmsStr();
		}
		// A zero-length list skips validation and leaves an empty array.
		if (certificateChain != null && certificateChain.length > 0) {
			if (!ProtectedKeyManager.isCertificateValid(certificateChain, null, null, 
				handler.getSupportedCurvesStr(), handler.getMyPointFormatStr(), saha)) {
				throw new CertificateException(Resources.getMessage("286"));
			}
		}
	}

	/**
	 * Composes the body of the CERTIFICATE message to the messageBuffer.
	 */
	public void initMessage() {
		// With no chain, three zero bytes are written, which is a 24-bit length of 0, an empty
		// certificate list.
		if (certificateChain == null) {
			initBuffer(3);
			buffer.write(0);
			buffer.write(0);
			buffer.write(0);
		} else {
			// 1024 bytes per certificate is only an initial capacity; the buffers grow if the
			// encodings are larger.
			int bufferSizeEstimate = certificateChain.length * 1024;
			initBuffer(bufferSizeEstimate);
			try {
				// Entries are gathered in a separate buffer first because the outer 24-bit length
				// must cover their combined size, which is only known once all are encoded.
				ByteArrayOutputStream certBuffer = new ByteArrayOutputStream(bufferSizeEstimate);
				for (int i = 0; i < certificateChain.length; i++) {
					Util.writeBytesLength24(certificateChain[i].getEncoded(), certBuffer);
				}
				Util.writeBytesLength24(certBuffer.toByteArray(), buffer);
			} catch (IOException e) {
				// Failures are logged and not rethrown, so the message can be left without its
				// certificate list.
				handler.getConnectionImpl().log(3, this, e);
			} catch (CertificateException e) {
				handler.getConnectionImpl().log(3, this, e);
			}
		}
	}

	/**
	 * Identifies the type of HandshakeMessage as CERTIFICATE.
	 */
	public int getHandshakeType() {
		return HandshakeTypes.CERTIFICATE;
	}

	/**
	 * Gets all of the certificates in this message as an array of X509Certificate.
	 */
	public X509Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public void dump(PrintStream out) {
		if (verboseLevel >= 1)
			out.println("  " + HandshakeTypes.CERTIFICATE_M);
		if (verboseLevel >= 2)
			MessageDumpUtil.dumpCertArray(out, certificateChain, "    ", verboseLevel);
	}

	/**
	 * Each certificate's string form is appended on its own line, followed by one extra blank
	 * line.
	 */
	public String toString() {
		String ans = "MessageCertificate\n";
		for (int i = 0; i < certificateChain.length; i++) {
			ans += certificateChain[i].toString();
			ans += "\n";
		}
		ans += "\n";
		return ans;
	}
}
