package com.zalmerix.tls.record;

import java.io.PrintStream;
import java.security.cert.X509Certificate;

/**
 * Helpers that print parts of messages for the connection's message dumps.
 */
public final class MessageDumpUtil {

	private MessageDumpUtil() {
	}

	/**
	 * Prints the bytes in hex, 16 a line, each line starting with prefix.
	 */
	public static void dumpHex(byte[] data, PrintStream out, String prefix) {
		if (data == null) {
			out.println(prefix + "null");
			return;
		}
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i % 16 == 0) {
				if (i > 0) {
					out.println(line.toString());
				}
				line.setLength(0);
				line.append(prefix);
			} else {
				line.append(' ');
			}
			int b = data[i] & 0xFF;
			if (b < 16) {
				line.append('0');
			}
			line.append(Integer.toHexString(b).toUpperCase());
		}
		if (data.length > 0) {
			out.println(line.toString());
		}
	}

	/**
	 * Prints the subject, issuer, serial number and validity of a certificate.
	 */
	public static void dumpCert(PrintStream out, X509Certificate cert, String prefix) {
		if (cert == null) {
			out.println(prefix + "null");
			return;
		}
		out.println(prefix + "Subject: " + cert.getSubjectX500Principal().getName());
		out.println(prefix + "Issuer: " + cert.getIssuerX500Principal().getName());
		out.println(prefix + "Serial number: " + cert.getSerialNumber().toString(16));
		out.println(prefix + "Valid from " + cert.getNotBefore() + " until " + cert.getNotAfter());
		out.println(prefix + "Public key: " + cert.getPublicKey().getAlgorithm());
	}

	/**
	 * Prints a certificate chain: the count at verbose level 2, each certificate from level 3.
	 */
	public static void dumpCertArray(PrintStream out, X509Certificate[] certs, String prefix,
			int verboseLevel) {
		int count = (certs == null) ? 0 : certs.length;
		out.println(prefix + "Certificates: " + count);
		if (verboseLevel >= 3) {
			for (int i = 0; i < count; i++) {
				out.println(prefix + "  Certificate " + i);
				dumpCert(out, certs[i], prefix + "    ");
			}
		}
	}

	/**
	 * Prints each value on its own line.
	 */
	public static void dumpIntArray(int[] values, PrintStream out, String prefix) {
		if (values == null) {
			out.println(prefix + "null");
			return;
		}
		for (int i = 0; i < values.length; i++) {
			out.println(prefix + values[i]);
		}
	}

	/**
	 * Prints each string on its own line.
	 */
	public static void dumpStringArray(String[] values, PrintStream out, String prefix) {
		if (values == null) {
			out.println(prefix + "null");
			return;
		}
		for (int i = 0; i < values.length; i++) {
			out.println(prefix + values[i]);
		}
	}
}
