/*
 * Extends the standard byte array output stream so one stream can be seeded with another's bytes
 * and expose its internal buffer.
 */
package com.zalmerix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class DERByteArrayOutputStream extends ByteArrayOutputStream
{
    DERByteArrayOutputStream()
    {
        super();
    }

    DERByteArrayOutputStream(DERByteArrayOutputStream dstr) throws IOException
    {
        super(dstr.toByteArray().length + 32);
        write(dstr.toByteArray());
    }

    /**
     * Returns the live backing array without copying; it may be longer than the bytes written, so
     * only the first size() entries hold data.
     */
    byte[] bufRef()
    {
        return buf;
    }
}
