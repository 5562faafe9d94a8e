package javax.net.ssl.impl;

import java.io.Serializable;

/**
 * Identifies a peer ("address:port") to the session cache: equal strings are the same peer.
 */
final class StringID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    StringID(String id) {
        this.id = id;
    }

    public boolean equals(Object obj) {
        return (obj instanceof StringID) && id.equals(((StringID) obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
