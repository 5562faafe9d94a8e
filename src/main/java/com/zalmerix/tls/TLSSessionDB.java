/*
 * Interface for a store of TLSSession objects keyed by either a serializable id or a raw byte
 * array id, with lookup by peer ID, enumeration of the stored sessions and keys, and settings for
 * session lifetime and maximum size.
 */
package com.zalmerix.tls;

import java.io.Serializable;
import java.util.Enumeration;

public interface TLSSessionDB extends Serializable {

  public boolean isEmpty();

  public TLSSession get(Serializable id);
  
  public TLSSession get(byte [] id);
  
  public TLSSession getByPeerID(Serializable peerId);
    
  public TLSSession put(Serializable id, TLSSession session);
  
  public TLSSession put(byte [] id, TLSSession session);

  public TLSSession remove(Serializable id);
  
  public TLSSession remove(byte [] id);

  public Enumeration getSessions();

  public Enumeration getKeys(); 
  
  public void clear();
  
  
  public void setSessionTTL(long period);
  
  public long getSessionTTL();
  
  
  public void setMaxDBSize(long maxDBSize);
  
  public long getMaxDBSize();
  
}
