package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.record.MessageDumpUtil;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The Supported Elliptic Curves extension is meant to indicate to a server
 * which elliptic curves a client supports.
 * 
 */
public class TLSSupportedEllipticCurvesExtension extends TLSExtension {

    /**
     * the default extension name.
     */
    private static String DEFAULT_EXT_NAME = "EllipticCurves";
    
    /**
     * the default extension number.
     */
    private static int DEFAULT_EXT_NUMBER = 10;
    
    /**
     * the default extension number according to draft ietf-tls-ecc-09.
     */
    private static int DEFAULT_EXT_NUMBER_DRAFT09 = 6;
    
    /**
     * the protocol numbers used by this extension.
     */
    private ProtocolNumbers pn = null;
    
    /**
     * the supported list of elliptic curves in the form of a list of Integers.
     */
    private ArrayList supportedCurves = null;
    
    /**
     * Create a <code>TLSSupportedEllipticCurvesExtension</code> object using
     * the specified protocol numbers and extension number.
     * @param pNames The specified protocol numbers
     * @param extNumber The extension number
     */
    public TLSSupportedEllipticCurvesExtension(ProtocolNumbers pNames, int extNumber) {
        // Only extension number 6 switches to the draft-09 layout; every other value gives the
        // standard layout with number 10.
        if ( extNumber == DEFAULT_EXT_NUMBER_DRAFT09 ) {
            eccDraftNo = TLSExtension.ECC_IETF_TLS_DRAFT09;
        }
        this.pn = pNames;
    }
    
    /**
     * Initialise this extension with the supported curves provided. A list of
     * String objects with the names of the supported curves is expected.
     * @param curveList The list of supported curves
     */
    public void init(String[] curveList) {
        supportedCurves = new ArrayList();
        for (int i = 0; i < curveList.length; i++) {
            // Curve names are looked up in upper case, so the case used by the caller does not
            // matter.
            Integer curveInt = new Integer((int)this.pn.getProtocolNumber("*", "Curve", curveList[i].toUpperCase()));
            supportedCurves.add(curveInt);
        }
    }
    
    /**
     * Initialise this extension with the supported curves provided. A list of
     * int objects with the names of the supported curves is expected.
     * @param curveList The list of supported curves
     */
    public void init(int[] curveList) {
        supportedCurves = new ArrayList();
        for (int i = 0; i < curveList.length; i++) {
            supportedCurves.add(new Integer(curveList[i]));
        }
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#getDefaultExtNumber()
     */
    public int getDefaultExtNumber() {
        if ( eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09 ) {
            return DEFAULT_EXT_NUMBER_DRAFT09;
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
        // The layout is fixed by the number given at construction: draft-09 uses one-byte entries
        // and a one-byte count, the standard layout two-byte entries and a two-byte count.
        if (this.eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09) {
            decodeCompatible(extension);
        } else {
            if (extension == null || extension.length < 2) {
                throw new IllegalStateException("Failed to decode extension");
            }
            // The count is in bytes, not curves; 0x00 0x04 announces two curves.
            int encLen = (((extension[0] & 0xFF) << 8) | (extension[1] & 0xFF));
            // An odd count is rounded up by one so that the read of the last pair stays inside the
            // array; with count 3 at least 6 bytes are needed.
            if (2 + encLen + (encLen & 1) > extension.length) {
                throw new IllegalStateException("Failed to decode extension");
            }
            supportedCurves = new ArrayList();
            for (int i = 0; i < encLen; i = i + 2) {
                // Each curve is read big-endian from the two bytes after the prefix, so 0x00 0x17
                // becomes 23.
                int curveNumber = (((extension[i + 2] & 0xFF) << 8) | (extension[i + 3] & 0xFF));
                supportedCurves.add( new Integer (curveNumber) );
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
        // The count byte itself takes one place, so a count of n needs at least n + 1 bytes.
        if (encLen >= extension.length) {
            throw new IllegalStateException("Failed to decode extension");
        }
        supportedCurves = new ArrayList();
        for (int i = 1; i <= encLen; i = i + 1) {
            int curveNumber = (extension[i] & 0xFF);
            supportedCurves.add( new Integer (curveNumber) );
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
        if (this.eccDraftNo == TLSExtension.ECC_IETF_TLS_DRAFT09) {
            return encodeCompatible();
        } else {
            //Initialize encodedExt array
            byte[] encodedExt = new byte[4 + supportedCurves.size() * 2 + 2];

            //Initialize data array
            byte[] curveBytes = new byte[supportedCurves.size() * 2];

            //Replace data array
            for (int i = 0; i < supportedCurves.size(); i++) {
                int curve = ((Integer)supportedCurves.get(i)).intValue();
                // Curve numbers are written as two big-endian bytes; values above 65535 lose their
                // high bits.
                curveBytes[2 * i] = (byte)((curve >> 8) & 0xFF);
                curveBytes[2 * i + 1] = (byte)(curve & 0xFF);
            }

            //Fill encodedExt array
            short tag = (short)(int)(pn.getProtocolNumber("TLS1", "TLSExt", "EllipticCurves"));
            // The extension length covers the list-length prefix as well as the curve bytes.
            short length = (short)(curveBytes.length + 2);
            short encLen = (short) curveBytes.length;
            encodedExt[0] = (byte)(tag >> 8);
            encodedExt[1] = (byte)(tag);
            encodedExt[2] = (byte)(length >> 8);
            encodedExt[3] = (byte)(length);
            encodedExt[4] = (byte)(encLen >> 8);
            encodedExt[5] = (byte)(encLen);
            System.arraycopy(curveBytes, 0, encodedExt, 6, curveBytes.length);

            return encodedExt;
        }
    }
    
    /**
     * Encode the extension data according to draft ietf-tls-ecc-09.
     * @return The encoded data
     */
    private byte [] encodeCompatible() {
        //Initialize encodedExt array
        byte[] encodedExt = new byte[4 + supportedCurves.size() + 1];
        
        //Initialize data array
        byte[] curveBytes = new byte[supportedCurves.size()];
        
        //Replace values
        for (int i = 0; i < supportedCurves.size(); i++) {
            int curve = ((Integer)supportedCurves.get(i)).intValue();
            // The draft layout keeps only the low byte of each curve number, so numbers above 255
            // are cut down.
            curveBytes[i] = (byte) curve;
        }
        
        //Fill encodedExt array
        short tag = (short)(int)(pn.getProtocolNumber("TLS1", "TLSExt", DEFAULT_EXT_NAME));
        // One byte for the count plus one per curve; the count byte wraps past 255 curves.
        short length = (short)(supportedCurves.size() + 1);
        byte encLen = (byte)supportedCurves.size();
        encodedExt[0] = (byte)(tag >> 8);
        encodedExt[1] = (byte)(tag);
        encodedExt[2] = (byte)(length >> 8);
        encodedExt[3] = (byte)(length);
        encodedExt[4] = encLen;
        System.arraycopy(curveBytes, 0, encodedExt, 5, curveBytes.length);
        
        return encodedExt;
    }
    
    /**
     * Get the supported curves list following the negotiation.
     * @return The list of supported curves
     */
    public int[] getSupportedCurves() {
        // Null means neither init nor decode has run yet.
        if (supportedCurves != null) {
            int [] curves = new int[supportedCurves.size()];
            for (int i = 0; i < supportedCurves.size(); i++) {
                curves[i] = ((Integer)supportedCurves.get(i)).intValue();
            }
            return curves;
        } else {
            return null;
        }
    }
    
    /**
     * @see com.zalmerix.tls.extension.TLSExtension#dump(PrintStream, String)
     */
    public void dump(PrintStream out, String shift) {
        out.println(shift + "Supported Elliptic Curves");
        MessageDumpUtil.dumpIntArray(getSupportedCurves(), out, shift + "  ");
    }
}
