/*
 * Reads from a byte array and can remember its current read position, so a later reset() returns
 * there.
 */
package com.zalmerix.tls.handshake;

import java.io.ByteArrayInputStream;

class MarkingInputStream extends ByteArrayInputStream
{
    MarkingInputStream(byte[] buf)
    {
        super(buf);
    }
    
    MarkingInputStream(byte[] buf, int off, int len)
    {
        super(buf, off, len);
    }
    
    void markPosition()
    {
        // ByteArrayInputStream ignores the mark argument and always marks the current position.
        mark(pos);
    }
}
