package com.zalmerix.tls.util.log;

import java.io.PrintStream;

/**
 * SSLLogImplementation uses a verbose level number and an owner
 * object (an instance, a class or a name) for each message.
 * <pre>
   SSLLog.setLogVerboseLevel(0|1|2|3|4|5|6|7|8|9);
 * </pre>
 */
public interface SSLLogImplementation {
  /**
   * sets the verbose level
   */
  public void setLogVerboseLevel(int verboseLevel);

  /**
   * returns true if a message at the given level for the given owner
   * would be logged
   */
  public boolean willLog(int logLevel, Object clazz);

  /**
   * The owner argument may be an instance, a Class or a String name, as described for this
   * interface.
   */
  public void log(int logLevel, Object clazz, Object obj);
  public void log(int logLevel, Object clazz, Throwable t);
  /**
   * Writes the message and then the throwable's stack trace as one entry.
   */
  public void log(int logLevel, Object clazz, Object o, Throwable t);


  public void setLogPrintStream(PrintStream ps);
  public PrintStream getLogPrintStream();



 /**
 * Get the current logging level.
 *
 * @return Stored logging  level.
 */
  public int getLogVerboseLevel();
}
