package com.zalmerix.tls;

import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.tls.interfaceimpl.SessionID;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements a task capable Session Database that uses a lru for clean up, and has a time out
 * regime.
 */
public final class DefaultTLSSessionDB implements TLSSessionDB {
  /** Map of session id to some node in our lru linked list. */
  private HashMap sessions = getHashMap();
  /** The linked list (lru). */
  private LRU lru = new LRU();
  /** The max number of sessions we will allow in the store. */
  private long maxDBSize = getSafeLong( "com.zalmerix.tls.session.default.maxdbsize", 500 );
  /** The time we will allow sessions to remain in the domain. */
  private long ttlMillis = getSafeLong( "com.zalmerix.tls.session.default.ttlseconds", 
    1200 ) * 1000;
  
  /**
   * Creates a default TLSSessionDB.
   */
  public DefaultTLSSessionDB() {
    logVars();
  }
  
  /**
   * Creates the map holding the sessions.
   */
  private HashMap getHashMap() {
    // Anonymous subclass so that debug logging does not dump large maps.
    return new HashMap() {
      private static final long serialVersionUID = 4280998723794253420L;
      /**
       * Overridden to avoid iterating large maps when printing.
       */
      public String toString() {
        if ( size() > 10 ) {
          return "{ size > 10 - not iterating }";
        } else {
          return super.toString();
        }
      }
    };
    
  }
  /**
   * Logs the managed variables.  Often this are tuned startup constants and important to
   * know.
   */
  private void logVars() {
    if ( SSLLog.willLog( 3, this ) ) {
      SSLLog.log( 3, this, "MaxDBSize: " + maxDBSize );
      SSLLog.log( 3, this, "TTLMillis: " + ttlMillis );
    }
  }
  /**
   * Write serialized object.
   * @param oos output stream.
   */
  private void writeObject( ObjectOutputStream oos ) throws IOException {
    SSLLog.log( 3, this, "Writing DefaultTLSSessionDB" );
    logVars();
    oos.writeInt( 1 );
    oos.writeLong( maxDBSize );
    oos.writeLong( ttlMillis );
  }
  /**
   * Read serialized object.
   * @param ois input stream.
   */
  private void readObject( ObjectInputStream ois ) throws IOException {
    SSLLog.log( 3, this, "Reading DefaultTLSSessionDB" );
    // The version number is read to keep the stream aligned but is not checked.
    ois.readInt(); // version
    // Deserialization skips field initializers, so the map and list are rebuilt here; cached
    // sessions are never written, so a restored DB always starts empty.
    lru = new LRU();
    sessions = getHashMap();
    maxDBSize = ois.readLong();
    ttlMillis = ois.readLong();
    logVars();
  }
  /**
   * Reads a long from the properties.  If it is not there or there is an exception
   * parsing the default is returned.
   * @param name the name of the prop.
   * @param defaultValue the value to default to.
   * @return the long.
   */
  private long getSafeLong( String name, long defaultValue ) {
    SSLLog.log( 3, this, "Attempt to read " + name );
    boolean setViaProperty = false; // for logging
    long toReturn = defaultValue;
    try {
      String property = System.getProperty( name );
      if ( property != null ) {
        SSLLog.log( 3, this, name + "=" + property );
        try {
          long temp = Long.parseLong( property );
          // Negative values are ignored and the default is kept; zero is accepted and turns off
          // the matching limit in cleanupDB.
          if ( temp >= 0 ) {
            setViaProperty = true;
            toReturn = temp;
          }
        } catch ( NumberFormatException nfe ) {
          SSLLog.log( 3, this, nfe );
        }
      }
    } catch ( Throwable t ) {
      SSLLog.log( 3, this, t );
    }
    if ( SSLLog.willLog( 3, this ) ) {
      SSLLog.log( 3, this,
        ( setViaProperty ? "Read from properties " : "Defaulted " ) + name + " to " + toReturn );
    }
    return toReturn;
  }
  
  /** 
   * Return the number of Sessions in the database.
   * @return number of sessions in db.
   */
  public synchronized int getSize() {
    return sessions.size();
  }

  /**
   * Return the true if the database is empty.
   * @return true if there are no sessions in db.
   */
  public synchronized boolean isEmpty() {
    return sessions.size() == 0;
  }

  // 
  // Fetch
  // 
  
  /**
   * Return a Session identified by the given key.
   *
   * @param key key identifying a stored session.
   * @return a TLSSession corresponding to key, or null if key is not found.
   */
  public synchronized TLSSession get(Serializable key) {
    TLSSession session = getSession(key);
    return session;
  }

  /**
   * Return a Session identified by the given session identifier array.
   *
   * @param key byte array identifying a stored session.
   * @return a TLSSession corresponding to key, or null if key is not found.
   */
  public synchronized TLSSession get(byte[] key) {
    TLSSession toReturn = get(new SessionID(key));
    if (SSLLog.willLog( 3, this)) {
      SSLLog.log(3, this,
      "get(" + Util.toHex(key) + ") -> " + ( toReturn == null ? "null" : 
        "an instance" ) );
    }
    return toReturn;
  }
  
  
  public synchronized TLSSession getByPeerID(Serializable peerID) {
    if (peerID == null) {
      return null;
    }
    TLSSession toReturn = null;
    for (Iterator i = sessions.entrySet().iterator(); i.hasNext();) {
      Map.Entry me = (Map.Entry)i.next();
      LRUNode node = (LRUNode) me.getValue();
      if (peerID.equals(node.session.getPeerID())) {
        // Going through getSession prunes first and refreshes the node; if the match has just
        // expired, this returns null even though a match was seen.
        toReturn = getSession(node.id);
        break;
      }
    }
    SSLLog.log( 3, this, "getByBeerID(" + peerID.toString() + ") -> " + 
                 ( toReturn == null ? "null" : "an instance" ));
    return toReturn;
  }
  // 
  // Insert
  // 

  /**
   * Inserts the given Session into database along with a key.
   * This new entry will displace any old Session identified by
   * this key.
   *
   * @param key Object key identifying this Session.
   * @param session TLSSession to be inserted.
   */
  public synchronized TLSSession put(Serializable key, TLSSession session ) {
    if (SSLLog.willLog( 3, this)) {
      SSLLog.log( 3, this,
        "put(" + key + "," + ( session == null ? "null" : "an instance" ) + ")" );
      SSLLog.log( 3, this, "Before put: " + lru );
      SSLLog.log( 3, this, "Before put: " + sessions );
    }
    TLSSession toReturn = null;
    LRUNode current = (LRUNode)sessions.get( key );
    if ( current == null ) {
      current = new LRUNode();
      current.id = key;
      lru.add( current );
      sessions.put(key, current);
    } else {
      // An existing key keeps its node but moves to the newest end, which also restarts its age.
      lru.touch( current );
    }
    toReturn = current.session;
    current.session = session;
    // Trimming runs after the new node is added, so with maxDBSize 2 a third put evicts the oldest
    // other entry, not the one just stored.
    cleanupDB( false );
    if (SSLLog.willLog( 3, this )) {
      SSLLog.log( 3, this, "After put: " + lru );
      SSLLog.log( 3, this, "After put: " + sessions);
    }
    // Each put re-registers this DB, because the manager drops DBs that it finds empty.
    DefaultTLSSessionDBManager.getInstance().add( this );
    return toReturn;    
  }
  
  /**
   * Inserts the given Session into database along with a session id bytes.
   * This new entry will displace any old Session identified by
   * this key.
   *
   * @param key byte[] identifying this Session.
   * @param session TLSSession to be inserted.
   */
  public synchronized TLSSession put(byte[] key, TLSSession session ) {
    if (SSLLog.willLog(3, this))
      SSLLog.log(3, this,
      "put(" + Util.toHex(key) + "," + ( session == null ? "null" : "an instance" ) 
        + ")");

    return put(new SessionID(key), session );
  }
  
  // 
  // Removal
  // 

  /**
   * Remove the TLSSession identified by key
   * from the DB, if it exists..
   *
   * @param key Object key identifying the TLSSession to remove.
   * @return removed TLSSession, or null if there was
   *         no TLSSession identified by key.
   */
  public synchronized TLSSession remove(Serializable key) {
    if (SSLLog.willLog( 3, this)) {
      SSLLog.log( 3, this, "remove(" + key + ")" );
    }
    LRUNode node = (LRUNode)sessions.remove(key);
    if ( node != null ) {
      lru.remove( node );
      return node.session;
    }
    return null;
  }

  /**
   * Remove the TLSSession identified by the byte array key
   * from the DB, if it exists.
   *
   * @param key byte array identifying the session to be removed.
   * @return removed Session, or null if there was
   *         no Session identified by key.
   */
  public synchronized TLSSession remove(byte[] key) {
    return remove( new SessionID( key ) );
  }
  
  /**
   * Return an enumeration of the Session objects in the database.
   *
   * @return The Session elements in an Enumeration.
   */
  public synchronized Enumeration getSessions() {
    // Returns a copy, so the caller can enumerate without holding this lock, and later changes to
    // the DB are not reflected.
    LinkedList basis = new LinkedList();
    for ( Iterator i = sessions.entrySet().iterator(); i.hasNext(); ) {
      basis.add( ((LRUNode)((Map.Entry)i.next()).getValue()).session );
    }
    final Iterator basisIterator = basis.iterator();
    return new Enumeration() {
        public boolean hasMoreElements() {
          return basisIterator.hasNext();
        }
        public Object nextElement() {
          return basisIterator.next();
        }
      };
  }

  /**
   * Return the keys associated with the Sessions in this DB,
   * in an Enumeration.
   *
   * @return An Enumeration containing the key elements for the
   *   Sessions in this DB.
   */  
  public synchronized Enumeration getKeys() {
    LinkedList basis = new LinkedList();
    for ( Iterator i = sessions.keySet().iterator(); i.hasNext(); ) {
      basis.add( i.next() );
    }
    final Iterator basisIterator = basis.iterator();
    return new Enumeration() {
        public boolean hasMoreElements() {
          return basisIterator.hasNext();
        }
        public Object nextElement() {
          return basisIterator.next();
        }
      };
  }

  /**
   * Clears all entries from the internal storage of the
   * session Cache.
   */
  public synchronized void clear() {
    sessions.clear();
    lru.clear();
  }

  //
  // DB Management
  //
  
  /**
   * Change the maximum amount of sessions that can
   * exist in the database.
   *
   * @param size max number of sessions.
   */
  public void setMaxDBSize(long size) {
    // These setters are not synchronized, and a new limit only takes effect at the next cleanup.
    SSLLog.log( 3, this, "setMaxDBSize(" + size + ")" );
    if (size >= 0) {
      maxDBSize = size;
    } else {
      throw new IllegalArgumentException( size + " < 0" );
    }
  }
  
  /**
   * Get the maximum amount of sessions that can
   * exist in the database.
   *
   * @return maximum number of sessions allowed in DB.
   */
  public long getMaxDBSize() {
    return maxDBSize;
  }

  /**
   * Set the time an entry can remain in the DB before it is
   * invalidated when next examined. This method does not cause an
   * immediate invalidation of aged entries.
   *
   * @param ttlSeconds maximum age in seconds for a session before it is
   *    invalidated.
   */
  public void setSessionTTL(long ttlSeconds) {
    SSLLog.log( 3, this, "setSessionTTL(" + ttlSeconds + "s)" );
    if (ttlSeconds >= 0) {
      // Example: 1200 seconds is stored as 1200000 milliseconds; getSessionTTL divides back and
      // drops any remainder.
      ttlMillis =  ttlSeconds * 1000;
    } else {
      throw new IllegalArgumentException( ttlSeconds + " < 0" );
    }
  }
 
  /**
   * Get the time an entry can remain in the DB before it is
   * invalidated when next examined.
   *
   * @return Current maximum session age in seconds.
   */
  public long getSessionTTL() {
    return ttlMillis / 1000;
  }

  /**
   * Get the Session under given key. 
   *
   * @param key Object containing key to identify session.
   * @return TLSSession identified by key, or null if
   *         there was no such session.
   */
   private synchronized TLSSession getSession(Serializable key) {
     // Expired and excess entries are pruned before the lookup, so a session older than the TTL is
     // never returned.
     cleanupDB(true);
     LRUNode node = (LRUNode)sessions.get( key );
     if ( node != null ) {
       lru.touch( node );
       return node.session;
     }
    return null;
  }
   /**
    * Prunes DB of invalid sessions.
    * @see DefaultTLSSessionDBManager
    */
   public synchronized void cleanupDB( boolean willLog ) {
     if ( willLog ) {
       SSLLog.log( 3, this, "Session DB cleanupDB" );
       SSLLog.log( 3, this, "maxDBSize=" + maxDBSize );
       SSLLog.log( 3, this, "ttlMillis=" + ttlMillis );    
       SSLLog.log( 3, this, "Before: " + lru );
       SSLLog.log( 3, this, "Before: " + sessions );
     }
     boolean anyChange = false; // for logging only
     int trimmed = 0; // for logging only
     int timedOut = 0; // for logging only
     // first trim excess sessions
     if ( maxDBSize > 0 ) {
       // With maxDBSize 0 this block is skipped, so zero means no size limit.
       while ( sessions.size() > maxDBSize ) {
         anyChange = true;
         LRUNode node = lru.getOldest();
         lru.remove( node );
         sessions.remove( node.id );
         // Evicted sessions are invalidated as well as dropped, so callers holding them can see
         // they are no longer resumable.
         if ( node.getSession() != null )
           node.getSession().invalidate();
         trimmed++;
       }
     }

     // then trim sessions with excess age
     if ( ttlMillis > 0 ) {
       long now = System.currentTimeMillis();
       boolean repeat = false;
       do {
         LRUNode node = lru.getOldest();
         // Example: with ttlMillis 1200000, a node stamped at 1000 expires once now passes
         // 1201000.
         if ( node != null && now - node.time > ttlMillis ) {
           anyChange = true;
           lru.remove( node );
           sessions.remove( node.id );
           if ( node.getSession() != null )
             node.getSession().invalidate();
           repeat = true;
           timedOut++;
         } else {
           repeat = false;
         }
       } while ( repeat );
     }
     if ( willLog ) {
       if ( anyChange ) {
         SSLLog.log( 3, this, "Trimmed: " + trimmed 
           + " Timed out: " + timedOut );
         SSLLog.log( 3, this, "After: " + lru );
         SSLLog.log( 3, this, "After: " + sessions );
       } else {
         SSLLog.log( 3, this, "Session DB no change" );
       }
     }
   }
   public String toString() {
     return sessions.toString() + "\n" + lru.toString();
   }
   
   /**
    * Doubly linked list between two sentinel nodes: head.next is the most recently used node and
    * tail.previous is the oldest. The size field here only affects toString.
    */
   private final static class LRU {
     int size = 0;
     LRUNode head = new LRUNode();
     LRUNode tail = new LRUNode();
     public LRU() {
       clear(); // initialize
     }
     public LRUNode getOldest() {
       if ( tail.previous != head ) 
         return tail.previous;
       else
         return null;
       
     }
     public void clear() {
       SSLLog.log( 3, this, "Clear session LRU" );
       head.next = tail;
       tail.previous = head;
     }
     public void remove( LRUNode node ) {
       if ( node == null  )
         return;
       else if ( node == head || node == tail ) // don't
         throw new IllegalArgumentException( "Sentinel nodes cannot be removed" );
       // A node whose links are null has already been unlinked, so removing it twice is a no-op.
       if ( node.next == null || node.previous == null ) // already removed
         return;
       node.next.previous = node.previous;
       node.previous.next = node.next;
       node.previous = null;
       node.next = null;
       size--;
     }
     public void touch( LRUNode current ) {
       if ( current == null ) {
        // nothing to touch
       }
       else if ( current.previous != head ) { // need to touch
         remove( current );
         add( current );
       } else { // just update time
         current.time = System.currentTimeMillis();
       }
     }
     public void add( LRUNode current ) {
       // Nodes must be unlinked before they are added; remove clears both links to allow this.
       if ( current.next != null || current.previous != null )
         throw new IllegalArgumentException( "Node appears to already be a member of a list" );
       size++;
       current.next = head.next;
       current.next.previous = current;
       current.previous = head;
       head.next = current;
       current.time = System.currentTimeMillis();
     }
     public String toString() {
       StringBuffer toReturn = new StringBuffer();
       toReturn.append( "[" );
       LRUNode current = head.next;
       if ( current != tail ) {
         toReturn.append( "\n" );
         int count = 0;
         // Lists of 10 or fewer nodes are printed in full, because count starts at -5. Longer
         // lists print the first five and last five.
         if ( size <= 10 ) count = -5;
         while ( current != tail && count < 5 ) {
           toReturn.append( "  " );
           toReturn.append( current );
           toReturn.append( "\n" );
           current = current.next;
           count++;
         }
         if ( current != tail ) {
           toReturn.append( "  ...\n" );
           current = tail;
           count = 0;
           for ( int i = 0; i < 5; i++ ) {
             current = current.previous;
           }
         }
         while ( current != tail ) {
           toReturn.append( "  " );
           toReturn.append( current );
           toReturn.append( "\n" );
           current = current.next;
         }  
       }
       toReturn.append( "]" );
       return toReturn.toString();     
     }
   }
   private final static class LRUNode {
     LRUNode previous;
     LRUNode next;
     long time = -1;
     Serializable id;
     TLSSession session;
     public String toString() {
       StringBuffer toReturn = new StringBuffer();
       toReturn.append( "[" );
       toReturn.append( previous != null ? String.valueOf( previous.time ) : "null" );
       toReturn.append( "] ");
       toReturn.append( time );
       toReturn.append( " " );
       // This assumes session is not null; a node stored with a null session would throw here when
       // logged.
       toReturn.append( Conversion.OS2Hex(session.getID(),0) );
       toReturn.append( " [" );
       toReturn.append( next != null ? String.valueOf( next.time ) : "null" );
       toReturn.append( "]" );      
       return toReturn.toString();
     }
     public TLSSession getSession() {
       return session;
     }
   }
}
