package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

/**
 * A delegate for the DerReader. This class enables reading of tag,
 * length, value components.
 **/
public class TlvReader {
	// The reader that's delegating.
    DerReader reader;
    // The header octets read so far.
    byte[] buffer;
    // The number of header octets read.
    int headerLength;
    
    /**
     * Creates a new TLVReader delegate.
     * @param input The reader that's delegating.
     */
    public TlvReader (DerInput input) throws DecodeException
    {
        // Only a DerReader is accepted, because its readByte and readFully are used directly.
        if (!(input instanceof DerReader)) {
            throw new DecodeException(Resources.getMessage("215"));
        }
        reader = (DerReader)input;
        buffer = null;
        headerLength = 0;
    }
    
    /**
     * Reads some number of bytes
     */
    public byte[] readBytes(int i) throws DecodeException
    {
        byte[] result = new byte[i];
        reader.readFully(result, 0, i);
        return result;
    }
    
    /** 
     * Reads a tag, length, value component.
     */
    public byte[] readTlv() throws DecodeException 
    {
        // Sixteen bytes holds the largest header this reader accepts: one tag octet, one length
        // octet and up to four length octets.
        buffer = new byte[16];
        headerLength = 0;
        buffer[headerLength++] = reader.readByte();
        int length = readLength();
        // A length of -1, which means indefinite, is rejected. So is a four-octet length with its
        // top bit set, because it overflows to a negative int.
        if (length < 0) {
            throw new DecodeException(Resources.getMessage("216"));
        }
        // The result holds the header octets followed by the content octets.
        byte[] tlv = new byte[headerLength + length];
        System.arraycopy(buffer, 0, tlv, 0, headerLength);
        reader.readFully(tlv, headerLength, length);
        return tlv;
    }
    
    private int readLength() throws DecodeException 
    {
        int i = 0;
        byte j = reader.readByte();
        buffer[headerLength++] = j;
        if ((j & 0x80) != 0)  {  // Long form: length octets follow.
            byte nbytes = (byte)(j & 0x7f);
            // At most four length octets are allowed, so the value fits in an int.
            if (nbytes > 4) {
                throw new DecodeException(Resources.getMessage("206"));
            }
            byte[] temp = new byte[nbytes];
            reader.readFully(temp, 0, nbytes);
            System.arraycopy(temp, 0, buffer, headerLength, nbytes);
            headerLength += nbytes;
            for (int k = 0; k < nbytes; k++) {
                // For example, 82 01 2C reads two octets and gives 0x012C, which is 300.
                i = (i << 8) | (temp[k] & 0xFF);
            }
            // A long form with no length octets (0x80), or with all-zero length octets, is treated
            // as indefinite.
            if (i == 0)
                i = -1;  // Indefinite length.
        }
        else {
            // The high bit is clear here, so a short-form length is 0 to 127.
            i = (int) j;
        }

        if (i > Asn1Object.maxLength()) {
            throw new DecodeException
                (Resources.getMessage("274") + " " + Asn1Object.maxLength());
        }
        return i;
    }
}
