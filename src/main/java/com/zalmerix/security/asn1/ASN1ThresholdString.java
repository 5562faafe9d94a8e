package com.zalmerix.security.asn1;

/**
 * Abstract class for a ASN1ThresholdString.
 *
**/
public abstract class ASN1ThresholdString extends ASN1SimpleString 
{
    //states
    private int threshold;

    /**
     * Constructor of a threshold string.
     *
     * @param th threshold value
     **/
    public ASN1ThresholdString(int th)
    {
        super();
        threshold = th;
    }

    /**
     * Constructor initializes this class with a byte array.
     *
     * @param th threshold value
     * @param value initializer byte array
     **/
    public ASN1ThresholdString(int th, byte[] value) throws ASN1ParsingException
    {
        super(value);
        threshold = th;
    }

    /**
     * Converts raw data into an object.
     * 
     * @param value raw data
     * @return converted data or null on failure
    **/
    protected String convert(byte[] value) 
    {
        // One char per byte, holding only 7-bit values.
        char[] retval = new char[value.length];
        for (int i=0; i<value.length; i++) {
            int b = value[i];
            // Bytes are signed, so any byte 0x80 or above is negative and makes decoding fail.
            if (b < 0)
                return null;

            retval[i] = (char) b;
        }
        return new String(retval);
    }

    /**
     * Converts object into raw data.
     *
     * @param value raw data
     * @return converted data or null on failure
    **/
    protected byte[] convert(String value) 
    {
        int len = value.length();
        byte[] retval = new byte[len];

        for (int i=0; i<len; i++) {
            int ch = value.charAt(i);
            // The threshold caps encoding only; decoding always enforces the 0 to 127 range.
            if (ch > threshold)
                return null;

            // The cast keeps only the low 8 bits; a threshold above 255 would let wider characters
            // be truncated.
            retval[i] = (byte)ch;
        }
        return retval;
    }
}
