package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;

import java.io.PrintStream;

/**
 * This Class is a Generic Class to represent <i> extension_data<i> in
 * <i> Hello<i> messages: RFC 3546, <i> Extension Definitions<i> class;
 */

public abstract class TLSExtension {

    /**
     * These draft selectors are public and non-final, so any code can reassign them; compare
     * against them at use rather than caching.
     */
    public static int ECC_IETF_TLS_DRAFT12 = 12;
    public static int ECC_IETF_TLS_DRAFT09 = 9;
    public static int ECC_IETF_TLS_MOST_RECENT = -1;

    protected int eccDraftNo;

    /**
     * init.
     * Initializes the extension.  Extension value list is an argument.
     *
     * @param elemlist list of extension values
     */
    public abstract void init(int[] elemlist);

    /**
     * Method used to initalize <i> TLSExtension<i> object by user.
     * @param elemList String array of extension values
     */
    public abstract void init(String[] elemList);

    /**
     * Method used to get Default <i>extension<i> type number.
     * @return <i> ext_type<i> number 
     */
    public abstract int getDefaultExtNumber();

    /**
     * Returns the Default Extension name for this Extension.
     *
     * @return Extension String name.
     */

    public abstract String getDefaultExtName();

    /**
     * Decoding the <i>extension_data<i> field. Data must be encoded as an
     * opaque vector accroding to  RFC 3546; 
     * @param data <i>extension_data<i> field of extension
     */
    public abstract void decode(byte[] data);

    /**
     * Marshaling <i>extension_data<i> according to RFC 3546; vector must be
     * encoded as an opaque vector:
     * extension {
     * 2         ExtentionType ext_type;
     * 2       opaque extension_data<0..2^16-1>;
     * }
     */
    public abstract byte[] encode();

    /**
     * Constructs ClientHello(blnIsClient= true) or ServerHello
     * (blnIsClient=false) extension byte array. In case of Server Hello, 
     * only extension types(2) and extension lengths(2) are set.
     * In case of Client Hello blnIsClient = true and extension_data field
     * is encoded according to RFC 3546;
     *
     * @param blnIsClient if this is giver <tt>true</tt>, it constructs client
     * hello extension by the call of <i>encode()<i> method, otherwise it will
     * construct server hello extension.
     *
     * @return bytes
     */
    public abstract byte[] encode(boolean blnIsClient);

    /**
     * Instance generator for <i>ext_type<i > values according RFC 3546.
     *
     * @param pNames protocol number instance
     * @param type the extension type number
     *
     * @return ext instance corresponding to the param type number.
     */

    public static TLSExtension getInstance(ProtocolNumbers pNames, int
        type) {

        // Each type is resolved through ProtocolNumbers rather than a literal, so the mapping
        // follows that table; SignatureHashAlgorithms alone is looked up under "TLS12".
        if (type == (int)pNames.getProtocolNumber("TLS1", "TLSExt", 
            "EllipticCurves")) {
            return new TLSSupportedEllipticCurvesExtension(
                pNames, type);
        }
        if (type == (int)pNames.getProtocolNumber("TLS1", "TLSExt", 
            "ECPointFormats")) {
            return new TLSSupportedPointFormatsExtension(pNames, 
                type);
        }
        if (type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "MaxFragmentLength")) {
            return new TLSMaxFragmentLengthExtension(pNames);
        }
        if (type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "ServerNameIndication")) {
            return new TLSServerNameIndicationExtension();
        }
        if(type == (int)pNames.getProtocolNumber("TLS12", "TLSExt",
            "SignatureHashAlgorithms")) {
            return new TLSSignatureHashAlgorithmsExtension(
                pNames);
        }
        if(type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "TruncatedHmac")) {
            return new TLSTruncatedHmacExtension(pNames);
        }
        if(type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "RenegotiationIndication")) {
            return new TLSRenegotiationIndicationExtension();
        }
        if(type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "StatusRequest")) {
            return new TLSStatusRequestExtension();
        }
        if(type == (int)pNames.getProtocolNumber("TLS1", "TLSExt",
            "StatusRequestV2")) {
            return new TLSStatusRequestV2Extension();
        }
        // Unrecognised types yield null, so callers must check before calling decode or dump.
        return null;
    }

    /**
     * Gets version value of the IETF TLS 1.1.ECC Draft
     * 
     * @return ecc draft no to be used.
     */

    public int getECCDraftNo() {
        return eccDraftNo;
    }

    /**
     * Sets version No of IETF TLS 1.1.ECC Draft
     *
     * @param draftNo no of the draft to be used ECC extentions.
     */

    public void setECCDraftNo(int draftNo) {
        eccDraftNo = draftNo;
    }

    /**
     * Default TLS Extension Dump.
     * @param out the print stream where the dump is sent to
     * @param shift the shift to be applied in all dump lines
     */
    public void dump(PrintStream out, String shift) {
        out.println(shift+"Unknown TLS Extension");
    }
}
