/*
 * Models the renegotiation indication extension, whose body is a one-byte length followed by
 * verify data. decode parses and stores that data, and setVerifyData stores a copy. encode writes
 * a four-byte header plus the length-prefixed data, and dump prints the data as hex. verifyData
 * stays null until decode succeeds or setVerifyData is called, and dump reports that case apart
 * from empty data.
 */
package com.zalmerix.tls.extension;

import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.util.SSLLog;

import java.io.PrintStream;

public class TLSRenegotiationIndicationExtension extends TLSExtension {

    private static final String DEFAULT_EXTENSION_NAME = "TLS Renegotiation Indication";
    private static final int DEFAULT_EXTENSION_NUMBER = 0xff01;
    public static final String SCSV_NAME = "TLS_RENEGO_PROTECTION_REQUEST";

    private byte[] verifyData = null;

    public void init(int[] elemlist) {}

    public void init(String[] elemList) {} 

    public String getDefaultExtName() {
        return DEFAULT_EXTENSION_NAME;
    }

    public int getDefaultExtNumber() {
        return DEFAULT_EXTENSION_NUMBER;
    }

    public void decode(byte[] extension) {
        
        if ((null == extension) || (0 == extension.length)) {
            SSLLog.log(3, this, "Refusing to decode TLS Renegotiation Indication - must be at least 1 byte in the extension");
            return;
        }
        // The first byte is the unsigned length of the verify data

        int length = extension[0] & 0xff;
        // The declared length must match the remaining bytes exactly: [2, a, b] is accepted, while
        // [2, a] or [2, a, b, c] is logged and leaves verifyData unchanged.
        if ((extension.length != length + 1)) {
            SSLLog.log(3, this, "Refusing to decode TLS Renegotiation Indication - the length is incorrect");
        } else {
            verifyData = new byte[length];
            System.arraycopy(extension, 1, verifyData, 0, length);
        }
    }

    public byte[] encode(boolean isClient) {
        return encode();
    }

    public byte[] encode() {
        int dataLength = ((null != this.verifyData) ? this.verifyData.length : 0);
        // Four header bytes plus the one-byte data length, so 12 bytes of verify data give a
        // 17-byte result and no data gives 5 bytes ending in a zero length.
        int length = 5 + dataLength;
        byte[] toReturn = new byte[length];
        toReturn[0] = (byte)0xff;
        toReturn[1] = (byte)0x01;
        // The extension length counts the one-byte prefix too, so 12 bytes of data give 0x00 0x0D.
        toReturn[2] = (byte)((dataLength + 1) >> 8);
        toReturn[3] = (byte)(dataLength + 1);
        toReturn[4] = (byte)dataLength;
        if (0 < dataLength) {
            System.arraycopy(this.verifyData, 0, toReturn, 5, dataLength);
        }
        return toReturn;
    }

    public void setVerifyData(byte[] verifyData) {
        if (null == verifyData) {
            // Null is stored as an empty array, so dump then prints "empty" rather than "not
            // specified".
            this.verifyData = new byte[0];
        } else {
            this.verifyData = verifyData.clone();
        }
    }

    public byte[] getVerifyData() {
        return this.verifyData;
    }  

    public void dump(PrintStream out, String indent) {
        out.println(indent + "TLS Renegotiation Indication");

        if (null == this.verifyData) {
            out.println(indent + "  Verify Data not specified");
        } else if (0 == this.verifyData.length) {
            out.println(indent + "  Verify Data empty");
        } else {
            MessageDumpUtil.dumpHex(this.verifyData, out, indent + "  ");
        }
    }  
}
