package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.record.MessageDumpUtil;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The Supported Point Formats extension is meant to indicate to a server
 * which point formats a client supports.
 * 
 */

public class TLSSupportedPointFormatsExtension extends TLSExtension {
    
    /**
     * the default extension name.
     */
    private static final String DEFAULT_EXT_NAME = "ECPointFormats";
    
    /**
     * the default extension number.
     */
    private static int DEFAULT_EXT_NUMBER = 11;
    
    /**
     * the default extension number according to draft ietf-tls-ecc-09.
     */
    private static int DEFAULT_EXT_NUMBER_COMPATIBLE = 7;
    
    /**
     * the protocol numbers used by this extension.
     */
    private ProtocolNumbers pn = null;
    
    /**
     * the supported list of point formats in the form of a list of <code>Integer</code> objects.
     */
    private ArrayList supportedPF = null;
    
    /**
     * Create a <code>TLSSupportedPointFormatsExtension</code> object using
     * the specified <code>ProtocolNumbers</code> and extension number.
     * @param pNames The specified protocol numbers
     * @param extNumber The extension number (for handling various versions of the extension)
     */
    
    public TLSSupportedPointFormatsExtension(ProtocolNumbers pNames, int extNumber) {
        // Number 7 selects the draft-09 variant; every other value uses the standard number 11.
        if ( extNumber == DEFAULT_EXT_NUMBER_COMPATIBLE ) {
            eccDraftNo = TLSExtension.ECC_IETF_TLS_DRAFT09;
        }
        this.pn = pNames;
    }
    
    /**
     * Initialise this extension with the supported point formats provided. A list of
     * <code>String</code> objects with the names of the supported point formats is expected.
     * @param pfList The list of supported point formats
     */
    
    public void init(String[] pfList) {
        supportedPF = new ArrayList();
        for (int i = 0; i < pfList.length; i++) {
            // Point format names are looked up in upper case, so the caller's case does not
            // matter.
            Integer pfInt = new Integer((int)this.pn.getProtocolNumber("*", "PointFormat", pfList[i].toUpperCase()));
            supportedPF.add(pfInt);
        }
    }
    
    /**
     * Initialise this extension with the supported point formats provided. A list of
     * int objects with the names of the supported point formats is expected.
     * @param pfList The list of supported point formats
     */
    
    public void init(int[] pfList) {
        supportedPF = new ArrayList();
        for (int i = 0; i < pfList.length; i++) {
            supportedPF.add(new Integer(pfList[i]));
        }
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#getDefaultExtNumber()
     */
    public int getDefaultExtNumber() {
        if ( eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09 ) {
            return DEFAULT_EXT_NUMBER_COMPATIBLE;
        } else {
            return DEFAULT_EXT_NUMBER;
        }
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
    public void decode(byte[] extension) {
        // Both layouts use a one-byte count followed by one byte per format, so the two decode
        // paths behave the same.
        if ( eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09 ) {
            decodeCompatible( extension);
        } else {
            if (extension == null || extension.length < 1) {
                throw new IllegalStateException("Failed to decode extension");
            }
            int encLen = (extension[0] & 0xFF);
            // The count byte takes one place, so a count of n needs at least n + 1 bytes.
            if (encLen >= extension.length) {
                throw new IllegalStateException("Failed to decode extension");
            }
            supportedPF = new ArrayList();
            for (int i = 1; i <= encLen; i = i + 1) {
                int pfNumber = (extension[i] & 0xFF);
                supportedPF.add( new Integer (pfNumber) );
            }
        }
    }
    
    /**
     * Parse the extension data according to draft ietf-tls-ecc-09.
     * @param extension The extension data
     */
    private void decodeCompatible(byte[] extension) {
        if (extension == null || extension.length < 1) {
            throw new IllegalStateException("Failed to decode extension");
        }
        int encLen = (extension[0] & 0xFF);
        if (encLen >= extension.length) {
            throw new IllegalStateException("Failed to decode extension");
        }
        supportedPF = new ArrayList();
        for (int i = 1; i <= encLen; i = i + 1) {
            int pfNumber = (extension[i] & 0xFF);
            supportedPF.add( new Integer (pfNumber) );
        }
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
    public byte[] encode() {
        if ( this.eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09 ) {
            return encodeCompatible();
        } else {
            //Initialize encodedExt array
            byte[] encodedExt = new byte[4 + supportedPF.size() + 1];

            //Initialize data array
            byte[] pfBytes = new byte[supportedPF.size()];

            //Replace data array
            for (int i = 0; i < supportedPF.size(); i++) {
                int pf = ((Integer)supportedPF.get(i)).intValue();
                // Only the low byte of each format number is kept.
                pfBytes[i] = (byte)pf;
            }

            //Fill encodedExt array
            short tag = (short)(int)(pn.getProtocolNumber("TLS1", "TLSExt", "ECPointFormats"));
            // The length covers the count byte plus the formats; the count byte wraps past 255
            // entries.
            short length = (short)(supportedPF.size() + 1);
            byte encLen = (byte)supportedPF.size();
            encodedExt[0] = (byte)(tag >> 8);
            encodedExt[1] = (byte)(tag);
            encodedExt[2] = (byte)(length >> 8);
            encodedExt[3] = (byte)(length);
            encodedExt[4] = encLen;
            System.arraycopy(pfBytes, 0, encodedExt, 5, pfBytes.length);

            return encodedExt;
        }
    }
    
    /**
     * Encode the extension data according to draft ietf-tls-ecc-09.
     * @return The encoded data
     */
    private byte [] encodeCompatible () {
        //Initialize encodedExt array
        byte[] encodedExt = new byte[4 + supportedPF.size() + 1];

        //Initialize data array
        byte[] pfBytes = new byte[supportedPF.size()];

        //Replace data array
        for (int i = 0; i < supportedPF.size(); i++) {
            int pf = ((Integer)supportedPF.get(i)).intValue();
            pfBytes[i] = (byte)pf;
        }
        
        //Fill encodedExt array
        short tag = (short)(int)(pn.getProtocolNumber("TLS1", "TLSExt", "ECPointFormats"));
        short length = ( short ) (supportedPF.size() + 1 );
        byte encLen = ( byte ) supportedPF.size();
        encodedExt[0] = ( byte ) ( tag >> 8 );
        encodedExt[1] = ( byte ) ( tag );
        encodedExt[2] = ( byte ) ( length >> 8 );
        encodedExt[3] = ( byte ) ( length );
        encodedExt[4] = encLen;
        System.arraycopy ( pfBytes, 0, encodedExt, 5, pfBytes.length );
        
        return encodedExt;
    }
    
    /**
     * Get the supported point formats list following the negotiation.
     * @return The list of supported point formats
     */
    
    public int[] getSupportedPointFormats() {
        // Null means neither init nor decode has run yet.
        if (supportedPF != null) {
            int [] pf = new int[supportedPF.size()];
            for (int i = 0; i < supportedPF.size(); i++) {
                pf[i] = ((Integer)supportedPF.get(i)).intValue();
            }
            return pf;
        } else {
            return null;
        }
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#dump(PrintStream, String)
     */
    public void dump(PrintStream out, String shift) {
        out.println(shift + "Supported Point Formats");
        MessageDumpUtil.dumpIntArray(getSupportedPointFormats(),out, shift+"  ");
    }
}
