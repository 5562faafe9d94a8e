package com.zalmerix.security.cert.internal.x509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.PrivateKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Vector;

/**
 * Reads certificates and private keys from PEM files (the "-----BEGIN ...-----" / "-----END
 * ...-----" blocks of Base64 text; text around the blocks is ignored) or from a single DER
 * certificate.
 * <ul>
 * <li>CERTIFICATE (also X509 CERTIFICATE, TRUSTED CERTIFICATE): an X.509 certificate</li>
 * <li>ENCRYPTED PRIVATE KEY: a password protected PKCS #8 key</li>
 * <li>PRIVATE KEY: a PKCS #8 key</li>
 * <li>RSA PRIVATE KEY: a PKCS #1 key; DSA PRIVATE KEY: an OpenSSL DSA key (not encrypted)</li>
 * </ul>
 */
public final class SSLPlusSupport {

    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";
    private static final String DASHES = "-----";

    private SSLPlusSupport() {
    }

    /**
     * Reads the trusted (CA) certificates of a stream.
     *
     * @param in the PEM text, or one DER certificate
     * @return the certificates, in the order of the stream; empty when it holds none
     * @throws KeyManagementException if the stream cannot be read or a certificate not parsed
     */
    public static X509Certificate[] getTrustedCertificates(InputStream in)
        throws KeyManagementException {
        ArrayList certs = new ArrayList();
        byte[] data = readAll(in);
        try {
            String[][] blocks = pemBlocks(data);
            if (blocks.length == 0 && data.length > 0 && data[0] == 0x30) {
                certs.add(new X509V3CertImpl(data));
            }
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i][0].endsWith("CERTIFICATE")) {
                    certs.add(new X509V3CertImpl(decode(blocks[i][1])));
                }
            }
        } catch (CertificateParsingException e) {
            throw new KeyManagementException(e.getMessage());
        }
        return (X509Certificate[])certs.toArray(new X509Certificate[certs.size()]);
    }

    /**
     * Reads a local identity: a certificate chain (the leaf first) and the private key of the
     * leaf.
     *
     * @param in the PEM text
     * @param password the password of an encrypted key
     * @return the certificates, then the private key as the last element
     * @throws KeyManagementException if the stream holds no certificate or not exactly one key,
     *         or these cannot be read
     */
    public static Vector getLocalIdentity(InputStream in, char[] password)
        throws KeyManagementException {
        Vector identity = new Vector();
        PrivateKey key = null;
        String[][] blocks = pemBlocks(readAll(in));
        try {
            for (int i = 0; i < blocks.length; i++) {
                String type = blocks[i][0];
                if (type.endsWith("CERTIFICATE")) {
                    identity.addElement(new X509V3CertImpl(decode(blocks[i][1])));
                    continue;
                }
                if (!type.endsWith("PRIVATE KEY")) {
                    continue;
                }
                if (key != null) {
                    throw new KeyManagementException("More than one private key");
                }
                if (blocks[i][1].indexOf("Proc-Type:") >= 0) {
                    // OpenSSL's own encryption (Proc-Type header) is not read
                    throw new KeyManagementException("Unsupported key encryption in " + type);
                }
                byte[] der = decode(blocks[i][1]);
                if (type.equals("ENCRYPTED PRIVATE KEY")) {
                    if (password == null) {
                        throw new KeyManagementException("No password for the private key");
                    }
                    key = PKCS8.decrypt(der, new String(password));
                } else if (type.equals("PRIVATE KEY")) {
                    key = PKCS8.toPrivateKey(der);
                } else if (type.equals("RSA PRIVATE KEY")) {
                    key = PKCS8.toPrivateKey(der, "RSA", "PKCS1");
                } else if (type.equals("DSA PRIVATE KEY")) {
                    key = PKCS8.toPrivateKey(der, "DSA", "OPENSSL");
                } else {
                    throw new KeyManagementException("Unsupported key type " + type);
                }
            }
        } catch (CertificateParsingException e) {
            throw new KeyManagementException(e.getMessage());
        }
        if (identity.size() == 0 || key == null) {
            throw new KeyManagementException(identity.size() == 0 ? "No certificate"
                                                                  : "No private key");
        }
        identity.addElement(key);
        return identity;
    }

    /**
     * Encodes a length as in DER: one byte below 128, else 0x80 plus the number of length
     * bytes, followed by the length big-endian.
     *
     * @param length the length
     * @return the length octets
     */
    public static byte[] encodeLengthDER(int length) {
        if (length < 0x80) {
            return new byte[] {(byte)length};
        }
        int n = 0;
        for (int l = length; l != 0; l >>>= 8) {
            n++;
        }
        byte[] out = new byte[n + 1];
        out[0] = (byte)(0x80 | n);
        for (int i = n; i > 0; i--, length >>>= 8) {
            out[i] = (byte)length;
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws KeyManagementException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new KeyManagementException(e.toString());
        }
    }

    /**
     * Splits PEM text into its blocks: {type, body} pairs, the body being the text between the
     * BEGIN and END lines (headers included).
     */
    private static String[][] pemBlocks(byte[] data) throws KeyManagementException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        ArrayList blocks = new ArrayList();
        int pos = 0;
        for (int begin; (begin = text.indexOf(BEGIN, pos)) >= 0; ) {
            int typeEnd = text.indexOf(DASHES, begin + BEGIN.length());
            if (typeEnd < 0) {
                throw new KeyManagementException("Incomplete PEM header");
            }
            String type = text.substring(begin + BEGIN.length(), typeEnd);
            String endLine = END + type + DASHES;
            int end = text.indexOf(endLine, typeEnd);
            if (end < 0) {
                throw new KeyManagementException("No end of " + type);
            }
            blocks.add(new String[] {type, text.substring(typeEnd + DASHES.length(), end)});
            pos = end + endLine.length();
        }
        return (String[][])blocks.toArray(new String[blocks.size()][]);
    }

    /** Decodes a block body; header lines ("Name: value") are skipped. */
    private static byte[] decode(String body) throws CertificateParsingException {
        StringBuffer b64 = new StringBuffer();
        String[] lines = body.split("\r?\n|\r");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf(':') < 0) {
                b64.append(lines[i].trim());
            }
        }
        try {
            return Base64.getDecoder().decode(b64.toString());
        } catch (IllegalArgumentException e) {
            throw new CertificateParsingException(e.getMessage());
        }
    }
}
