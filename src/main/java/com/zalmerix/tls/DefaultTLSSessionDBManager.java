package com.zalmerix.tls;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for collections of DefaultTLSSessionDB objects. These session collections
 * are non-trivial and this manager provides scheduled cleanups of these objects.
 */
public class DefaultTLSSessionDBManager extends Thread {
  /** in seconds */
  private static final int CLEAN_UP_INTERVAL = 20;
  
  /** The TLSSessionDBs being managed. */
  private ConcurrentHashMap sessionDBs = new ConcurrentHashMap();
  /** The singleton of the manager. */
  private static DefaultTLSSessionDBManager manager;
  
  /**
   * Private constructor - singleton.
   */
  private DefaultTLSSessionDBManager() {
  }
  /**
   * Get the singleton manager.
   * @return the cleanup manager.
   */
  public static synchronized DefaultTLSSessionDBManager getInstance() {
    if ( manager == null ) {
      manager = new DefaultTLSSessionDBManager();
      // Daemon thread, so the endless cleanup loop does not keep the JVM alive.
      manager.setDaemon( true );
      manager.start();
    }
    return manager;
  }
  /**
   * Adds a session db to be managed.
   * @param sessionDB a managed session db.
   */
  public synchronized void add( DefaultTLSSessionDB sessionDB ) {
    sessionDBs.put( sessionDB, sessionDB );
  }
  /**
   * Intermittent clean of session DBs.
   */
  public void run() {
    while ( true ) {
       // Iterating a ConcurrentHashMap tolerates the removals made during the loop and concurrent
       // add calls.
       for ( Enumeration keys = sessionDBs.keys(); keys.hasMoreElements(); ) {
         DefaultTLSSessionDB sessionDB = (DefaultTLSSessionDB)keys.nextElement();
         sessionDB.cleanupDB( false ); // will not log
         // Empty DBs are dropped so the manager does not keep them reachable; put registers them
         // again.
         if ( sessionDB.isEmpty() ) {
           sessionDBs.remove( sessionDB );
         }
       }
       try {
         Thread.sleep( CLEAN_UP_INTERVAL * 1000L );
       } catch ( InterruptedException ie ) {
         // keep cleaning
       }
    }
  }
}
