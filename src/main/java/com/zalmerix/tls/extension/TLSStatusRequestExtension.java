/*
 * Wraps a CertificateStatusRequest as the status_request extension. init fills it with the default
 * request, decode parses received bytes into a new one, and setRequest replaces it. On the client
 * side encode writes the tag, a two-byte length and the encoded request, while the server side
 * writes only the tag and a zero length. Encoding and parsing failures are logged and rethrown as
 * IllegalStateException.
 */
package com.zalmerix.tls.extension;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.extension.ocsp.CertificateStatusRequest;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class represents the status_request extension.
 */
public class TLSStatusRequestExtension extends TLSExtension {
    /** Default extension number for this extension*/
    public static int DEFAULT_EXT_NUMBER = 5;
    /** 
     * Default extension name.
     */
    public static String DEFAULT_EXT_NAME = "StatusRequest";

    /**
     * The certificate status request; null if none was decoded or set.
     */
    private CertificateStatusRequest csr;

    public int getDefaultExtNumber() { return DEFAULT_EXT_NUMBER; }
    public String getDefaultExtName() { return DEFAULT_EXT_NAME; }

    public void init(int[] extList) {
        init();
    }

    public void init(String extList[]) {
        init();
    }

    /**
     * Both array-taking init methods ignore their argument and come here, so any list yields the
     * default request.
     */
    public void init() {
        this.csr = CertificateStatusRequest.getDefaultRequest();
    }

    /**
     * Method used to construct the status_request extension. If called by the
     * client, this will produce a valid status_request extension. If called by
     * the server, no value is computed and the 2 byte length is <code>0x0
     * 0x0</code>.
     */
    public byte[] encode(boolean isClient) {
        if (isClient) {
            return encode();
        }

        // Server side: zero length extension
        byte[] tag = new byte[4];
        tag[0] = (byte)(DEFAULT_EXT_NUMBER >> 8);
        tag[1] = (byte)(DEFAULT_EXT_NUMBER);
        tag[2] = 0;
        tag[3] = 0;
        return tag;
    }


    public byte[] encode() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] tag = new byte[2];
            tag[0] = (byte)(DEFAULT_EXT_NUMBER >> 8);
            tag[1] = (byte)(DEFAULT_EXT_NUMBER);

            // A missing request encodes as an empty body, giving 00 05 00 00, the same bytes as
            // the server form.
            byte[] request = (csr == null ? new byte[0] : csr.encode());
            int len = request.length;
            byte[] encodedLen = new byte[2];
            encodedLen[0] = (byte)(len >> 8);
            encodedLen[1] = (byte)(len);

            baos.write(tag);
            baos.write(encodedLen);
            baos.write(request);

            return baos.toByteArray();
        } catch (ASN1EncodingException aee) {
            SSLLog.log(3, this, "Failed to encode extension", aee);
            throw(new IllegalStateException("Failed to encode extension"));
        } catch (IOException ioe) {
            SSLLog.log(3, this, "Failed to encode extension", ioe);
            throw(new IllegalStateException("Failed to encode extension"));
        }
    }


    public void decode(byte[] extension) {
        // Empty or null input keeps the request already held, so an earlier init or setRequest
        // survives.
        if (null == extension || 0 == extension.length) {
            // Zero length extension - nothing to decode
            return;
        }

        // csr is replaced before parsing starts, so if decode throws, csr no longer refers to the
        // previous request.
        this.csr = new CertificateStatusRequest();
        try {
            this.csr.decode(extension);
        } catch(ASN1ParsingException ape) {
            SSLLog.log(3, this, "Failed to decode extension", ape);
            throw(new IllegalStateException("Failed to decode extension"));
        }
    }

    public void dump(PrintStream out, String shift) {
        try {
            out.println(shift+"Status Request");
            if (csr != null) {
                // The request is re-encoded for display, and an encoding failure is only logged,
                // so the dump may stop after the heading line.
                byte[] encodedRequest = csr.encode();
                MessageDumpUtil.dumpHex(encodedRequest, out, shift + "  ");
            } else {
                out.println(shift + "  Request Data empty");
            }
        } catch (ASN1EncodingException aee) {
            SSLLog.log(3, this, "Failed to dump extension", aee);
        }
    }

    public CertificateStatusRequest getRequest() {
        return this.csr;
    }

    /**
     * Passing null makes encode send an empty body and makes dump report empty data.
     */
    public void setRequest(CertificateStatusRequest request) {
        this.csr = request;
    }
}
