// Stand-in for UlStreamConnection of the embedded database runtime (welredex.ultralite.runtime, a
// host program that is not in the tree and can't be had): an open sync stream, through which the
// runtime writes its request and reads the reply.
package welredex.ultralite.runtime;

/** An open stream connection. */
public abstract class UlStreamConnection {

    /** Reads up to count bytes into buffer at start; returns the number read. */
    public abstract int read(byte[] buffer, int start, int count);

    /** Writes count bytes of buffer; false on failure. */
    public abstract boolean write(byte[] buffer, int count);

    public abstract boolean writeByte(byte b);

    /** Ends the current message (all written data is sent). */
    public abstract boolean end();

    public abstract boolean flush();

    public abstract boolean close();
}
