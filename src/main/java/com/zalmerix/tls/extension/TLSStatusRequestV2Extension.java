/*
 * Builds and parses the status request v2 TLS extension (type 17) around a
 * CertificateStatusRequestListV2 held in csr. A client encoding writes a 2-byte type, a 2-byte
 * length and the list's own encoding, while a server encoding writes only the type with a zero
 * length. csr must be set by init, setRequest or a non-empty decode before encode(), which
 * otherwise throws IllegalStateException. Encoding and parsing errors are logged at level 3 and
 * rethrown as IllegalStateException without the cause attached.
 */
package com.zalmerix.tls.extension;

import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.tls.extension.ocsp.CertificateStatusRequestListV2;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Minimal implementation of the Status Request V2 extension.
 */
public class TLSStatusRequestV2Extension extends TLSExtension {

    /**
     * Default extension number (tag value)
     */
    public static int DEFAULT_EXT_NUMBER = 17;
    
    /**
     * Default extension name
     */
    public static String DEFAULT_EXT_NAME = "StatusRequestV2";
    
    /**
     * the certificate status request list.
     */
    private CertificateStatusRequestListV2 csr;
    

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#getDefaultExtNumber()
     */
    public int getDefaultExtNumber() {
        return DEFAULT_EXT_NUMBER;
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#getDefaultExtName()
     */
    public String getDefaultExtName() {
        return DEFAULT_EXT_NAME;
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#init(int[])
     */
    public void init(int[] extList) {
        // The list is ignored; every init variant falls back to the default request.
        init();
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#init(java.lang.String[])
     */
    public void init(String[] extList) {
        init();
    }
    
    /**
     * Initialize the extension
     */
    public void init() {
        // Replaces whatever request was set or decoded earlier.
        csr = CertificateStatusRequestListV2.getDefaultRequest();
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#encode(boolean)
     */
    public byte[] encode(boolean isClient) {
       // Only the client side carries the request list; the server reply is just a type with an
       // empty body.
       if(isClient) {
           return encode();
       } else {
           // status request extension type
            byte[] tag = new byte[4];
            
            // Big-endian type, so 17 becomes the bytes 0x00, 0x11.
            tag[ 0 ] = ( byte ) ( TLSStatusRequestV2Extension.DEFAULT_EXT_NUMBER >> 8);
            tag[ 1 ] = ( byte ) ( TLSStatusRequestV2Extension.DEFAULT_EXT_NUMBER );
            
            // request data is empty
            tag[ 2 ] = ( byte ) 0x00;
            tag[ 3 ] = ( byte ) 0x00;
            
            // Always four bytes, 00 11 00 00, whether or not csr is set.
            return tag;
       }
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#encode()
     */
    public byte[] encode() {
        // encode needs csr from init, setRequest or decode; the server branch of encode(boolean)
        // skips this check.
        if(csr == null) {
            throw new IllegalStateException("Extension is not initialized");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // status request extension type
            byte[] tag = new byte[ 2 ];
            
            tag[ 0 ] = ( byte ) ( TLSStatusRequestV2Extension.DEFAULT_EXT_NUMBER >> 8 );
            tag[ 1 ] = ( byte ) ( TLSStatusRequestV2Extension.DEFAULT_EXT_NUMBER );
            
            // status request data
            byte[] request = csr.encode();
            // status request data length
            int len = request.length;
            byte[] encodedLen = new byte[2];
            // Big-endian 16-bit length of the list encoding, e.g. 300 bytes gives 0x01, 0x2C.
            encodedLen[0] = (byte)(len >> 8);
            encodedLen[1] = (byte)(len);
            
            // Type, then length, then body: the same order that the server branch uses for its
            // empty body.
            baos.write(tag);
            baos.write(encodedLen);
            baos.write(request);
            
            return baos.toByteArray();
        } catch(ASN1EncodingException aee) {
            SSLLog.log(3, this, "Failed to encode extension", aee);
            throw new IllegalStateException("Failed to encode extension");
        } catch(IOException ioe) {
            SSLLog.log(3, this, "Failed to encode extension", ioe);
            throw new IllegalStateException("Failed to encode extension");
        }
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#decode(byte[])
     */
    public void decode(byte[] extension) {
        // Null or empty input returns early and keeps the current csr, so a value from init
        // survives.
        if(extension == null || extension.length == 0) {
            return;
        } else {
            // csr points to the new list before parsing, so after a parse failure it no longer
            // holds the earlier request.
            this.csr = new CertificateStatusRequestListV2();
            try {
                this.csr.decode(extension);
            } catch(ASN1ParsingException ape) {
                SSLLog.log(3, this, "Failed to decode extension", ape);
                throw new IllegalStateException("Failed to decode extension");
            }
        }
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#dump(java.io.PrintStream, java.lang.String)
     */
    public void dump(PrintStream out, String shift) {
        try {
            out.println(shift + "Status Request V2");
            // Prints the list re-encoded from csr, not the bytes that were received.
            if(csr != null) {
                // OCSP request data
                byte[] encodedRequest = csr.encode();
                MessageDumpUtil.dumpHex(encodedRequest, out, shift+"  ");
            } else {
                out.println(shift+"  Request Data empty");
            }
        } catch(ASN1EncodingException aee) {
            // Encoding failures are only logged here; the heading line has already been printed.
            SSLLog.log(3, this, "Failed to dump extension", aee);
        }
    }
    
    /**
     * Get the certificate status request list.
     * @return the certificate status request list
     */
    public CertificateStatusRequestListV2 getRequest() {
        // Null until init, setRequest or a non-empty decode has run.
        return csr;
    }
    
    /**
     * Set the certificate status request list.
     * @param request
     */
    public void setRequest(CertificateStatusRequestListV2 request) {
        csr = request;
    }
}
