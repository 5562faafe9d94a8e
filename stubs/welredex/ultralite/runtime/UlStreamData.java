// Stand-in for UlStreamData of the embedded database runtime (welredex.ultralite.runtime, a host
// program that is not in the tree and can't be had): the settings of a sync stream, which open
// its connections.
package welredex.ultralite.runtime;

/** The settings of a stream, made by a stream's create(parms, stmt). */
public abstract class UlStreamData {

    /** The synchronization statement the stream serves. */
    protected UlSyncStmt _stmt;

    public void setStmt(UlSyncStmt stmt) {
        _stmt = stmt;
    }

    /** Opens a connection with these settings, or returns null when that fails. */
    public abstract UlStreamConnection open();
}
