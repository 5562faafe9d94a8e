// Stand-in for UlSyncStmt of the embedded database runtime (welredex.ultralite.runtime, a host
// program that is not in the tree and can't be had): the synchronization statement a stream
// serves. Only the type is used here.
package welredex.ultralite.runtime;

/** The runtime's synchronization statement (type only). */
public interface UlSyncStmt {
}
