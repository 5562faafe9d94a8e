package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;

import java.io.PrintStream;

/**
 * The Truncated HMAC extension is meant to indicate if a client is prepared 
 * to perform HMAC truncation.
 * Minimal implementation is provided for this extension.
 * 
 */
public class TLSTruncatedHmacExtension extends TLSExtension {

    /**
     * the default extension name.
     */
    private static String DEFAULT_EXT_NAME="TruncatedHmac";
    /**
     * the default extension number.
     */
    private static int DEFAULT_EXT_NUMBER=4;
    
    /**
     * the protocol numbers used by this extension.
     */
    private ProtocolNumbers pn=null;
    
    /**
     * Create a <code>TLSTruncatedHmacExtension</code> object using
     * the specified <code>ProtocolNumbers</code>.
     * @param pNames The specified protocol numbers
     */
    public TLSTruncatedHmacExtension (ProtocolNumbers pNames)
    {
        // The protocol numbers are stored but not used; encode writes the type as the fixed value
        // 4.
        this.pn = pNames;
    }

    /**
     * @see com.zalmerix.tls.extension.TLSExtension#init(int[])
     */
    public void init(int[] truncatedHmac) {
    }


    /**
     * @see com.zalmerix.tls.extension.TLSExtension#init(java.lang.String[])
     */
    public void init(String[] truncatedHmac) {
    }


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
     * @see com.zalmerix.tls.extension.TLSExtension#decode(byte[])
     */
    public void decode(byte[] extension)
    {
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#encode(boolean)
     */
    public byte[] encode(boolean isClient) {
        return encode();
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#encode()
     */
    public byte [] encode() {
        //Initialize encodedExt array
        byte[] encodedExt = new byte[4];
        
        //Fill in encodedExt array: extension type 4, empty data
        encodedExt[0] = (byte)0;
        // Type 4 is written directly to match DEFAULT_EXT_NUMBER, followed by a zero data length,
        // since this extension carries no data.
        encodedExt[1] = (byte)4;
        encodedExt[2] = (byte)0;
        encodedExt[3] = (byte)0;
        return encodedExt;
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#dump(PrintStream, String)
     */
    public void dump(PrintStream out, String shift) {
        out.println(shift + "Truncated HMAC Extension");
    }
}
