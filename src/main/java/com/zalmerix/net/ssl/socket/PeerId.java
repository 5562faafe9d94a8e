/*
 * Holds a peer identifier string; the sockets build it in the "address:port" form. Two ids are
 * equal when their strings are equal, and the hash is taken from the string's MD5 digest.
 */
package com.zalmerix.net.ssl.socket;

import com.zalmerix.tls.provider.HashEngine;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public final class PeerId implements Serializable {
    private String peer;
    
    public String getPeer( ) {
        return peer;
    }

    public PeerId(String s) {
        peer = s;
    }
    public int hashCode() {
    // hash code is built from the first bytes of the peer's MD5 digest
    HashEngine dh = null; 
      try {
            dh = HashEngine.getInstance("MD5");
      } catch(NoSuchAlgorithmException ne){}

      // getBytes with no argument encodes with the platform default charset, so the hash of a
      // non-ASCII peer depends on that charset.
      dh.update(peer.getBytes());
      byte[] hash_res = dh.digest();

      // Digest bytes are sign-extended, so a negative byte sets every high bit. For the bytes 1,
      // 2, 3, 4 the value is 8 | 8 | 6 | 4, which is 14.
      int r = hash_res[0] << 3 | hash_res[1] << 2 | hash_res[2] << 1 | hash_res[3];
      return(r);
    }
    public boolean equals(Object obj) {
        if( obj instanceof PeerId ) {
            PeerId pId = (PeerId)obj;
            // Equal strings give equal digests, so equals and hashCode agree.
            return peer.equals( pId.getPeer() );
        } else {
            return false;
        }
    }
    public String toString() {
        return peer;
    }
}
