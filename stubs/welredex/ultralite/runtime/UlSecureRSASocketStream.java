// Stand-in for UlSecureRSASocketStream of the embedded database runtime
// (welredex.ultralite.runtime, a host program that is not in the tree and can't be had): the
// secure stream with RSA certificates. It reads the stream parameters into the stream data; the
// cipher suites are left to the TLS provider.
package welredex.ultralite.runtime;

/** A secure socket stream (RSA). */
public abstract class UlSecureRSASocketStream extends UlSecureSocketStreamBase {

    /** Applies the stream parameters to data; false when they don't apply. */
    protected boolean initialize(UlSecureSocketStreamBase.SecureSocketData data, String stream_parms) {
        return data.getOptions(stream_parms);
    }
}
