package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;

import java.io.PrintStream;

public class TLSMaxFragmentLengthExtension extends TLSExtension {

    // Default Extension Values
    private static String DEFAULT_EXT_NAME        = "MaxFragmentLength";
    private static int    DEFAULT_EXT_NUMBER      = 1;

    /** Protocol Numbers */
    private ProtocolNumbers pn                   = null;

    /** Supported Fragment Length */
    private int maxFragmentLength                = 0;

    public TLSMaxFragmentLengthExtension(ProtocolNumbers pNames) {
        maxFragmentLength = 0;
        pn                = pNames;
    }

    /**
     * Sets the maximum fragment length from the first element of the list,
     * if one is given.
     * @param  maxLength
     */
    public void init(int[] maxLength) {
        if(maxLength != null && maxLength.length > 0) {
            this.maxFragmentLength = maxLength[0];
        }
    }

    /**
     * Initialize the extension with values supported.
     * @param maxFragmentLength list of supported Max Fragment Length
     */
    public void init(String[] maxFragmentLength) {
    }

    /**
     * Return the default extension number of this extension.
     * 
     * @return the default extension number
     */
    public int getDefaultExtNumber() {
        return DEFAULT_EXT_NUMBER;
    }

    /**
     * Return the default extension name of this extension.
     * 
     * @return the default extension name
     */
    public String getDefaultExtName() {
        return DEFAULT_EXT_NAME;
    }

    public void decode(byte[] extension) {
        // Reads only the first byte and throws on an empty array; an unmatched code leaves the
        // previous length unchanged.
        int fragLen = extension[0];
        if(fragLen == pn.getProtocolNumber(
            "*", "MaxFragmentLength", "512")) {
            this.maxFragmentLength = 512;
        } else if(fragLen == pn.getProtocolNumber(
            "*", "MaxFragmentLength", "1024")) {
            this.maxFragmentLength = 1024;
        } else if(fragLen == pn.getProtocolNumber(
            "*", "MaxFragmentLength", "2048")) {
            this.maxFragmentLength = 2048;
        } else if(fragLen == pn.getProtocolNumber(
            "*", "MaxFragmentLength", "4096")) {
            this.maxFragmentLength = 4096;
        }
    }

    public byte[] encode(boolean isClient) {
        return encode();
    }

    /**
     * Encodes to corresponding value of maximum fragment length.
     */
    public byte[] encode() {

        // Fixed layout: 2-byte type, 2-byte length of 1, then 1 code byte, e.g. 00 01 00 01 code.
        byte[] encodedExt = new byte[5];
        // Extension type
        encodedExt[0]     = 0;
        encodedExt[1]     = (byte)DEFAULT_EXT_NUMBER;
        // Extention Length 1 byte
        encodedExt[2]     = 0;
        encodedExt[3]     = 1;

        // Decides with ProtocolNumbers
        short fraglen     = (short)(int)pn.getProtocolNumber(
            "*", "MaxFragmentLength", ""+maxFragmentLength);
        encodedExt[4]   = (byte)fraglen;

        return encodedExt;
    }

    public int getMaxFragmentLength() {
        return maxFragmentLength;
    }

    public void dump(PrintStream out, String shift) {
        out.println(shift+"Max Fragment Length");
        out.println(shift+maxFragmentLength);
    }

}
