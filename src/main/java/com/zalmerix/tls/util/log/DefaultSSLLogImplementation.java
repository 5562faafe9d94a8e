/*
 * Writes log messages to a PrintStream chosen at construction from system properties, keeping only
 * messages whose level the configured verbose level allows. Every log overload checks willLog
 * first; the exception overloads turn the throwable into stack-trace text and pass it to the
 * three-argument log. That method prints the message either as is or line by line behind the
 * prefix from buildLinePrefix. The output stream, verbose level and extra-information flag are
 * mutable fields that the setters can change after construction.
 */
package com.zalmerix.tls.util.log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultSSLLogImplementation implements SSLLogImplementation {
  private PrintStream output = null;
  private int verboseLevel = 0;
  private boolean extra = false;

  public DefaultSSLLogImplementation() {
    final String fileName =
      System.getProperty("com.zalmerix.tls.util.sslLog.default.output", "");
    try {
      // Integer.getInteger returns null when the property is missing or not a number, so intValue
      // throws and the catch keeps level 0.
      verboseLevel =
        Integer.getInteger("com.zalmerix.tls.util.sslLog.default.verboseLevel")
        .intValue();
    } catch(Exception e) {
      // property missing or invalid: keep the default level
    }

    try {
      extra =
        Boolean.getBoolean("com.zalmerix.tls.util.sslLog.default.displayExtra");
    } catch(Exception e) {
      // keep the default
    }

    // An empty or missing property, "-" and "System.out" all select standard output, and
    // "System.err" selects standard error; any other value is treated as a file path.
    if("".equals(fileName) || "-".equals(fileName) || "System.out".equals(fileName)) {
      output = System.out;
    } else if("System.err".equals(fileName)) {
      output = System.err;
    } else {
      try {
        // The file is opened in append mode, so earlier log content stays. This local shadows the
        // field, which is why the field is set through this.output.
        FileOutputStream output = new FileOutputStream(fileName, true);
        this.output = new PrintStream(output);
      } catch(IOException ioe) {
        //print an error message to the screen and use System.err instead
        output = System.err;
        // The output is switched to System.err before this call because log prints to the output
        // field; at level 0 it is printed unless the configured level is negative.
        log(0, this, "Could not open log file: " + fileName + "\nWriting to System.err", ioe);
      }
    }
  }

  public PrintStream getLogPrintStream() {
    return output;
  }


  public void log(int verboseLevel, Object object, Object message, Throwable e) {
    if(!willLog(verboseLevel,object)) { return; }

    // Checking willLog here skips building the stack trace for filtered messages; the message and
    // the trace are joined by a single space.
    log(verboseLevel, object, message + " " + getExceptionStackTrace(e));
  }

  public String getExceptionStackTrace(Throwable t) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      t.printStackTrace(ps);
      ps.flush();
      return new String(baos.toByteArray());
    } catch(Throwable t2) {}
    return "exception producing stack trace";
  }


  /**
   * With extra information enabled, every line of the message is printed
   * with a prefix; " + " marks the first line, " . " the following ones.
   */
  public void log(int verboseLevel, Object object, Object data) {
    if(!willLog(verboseLevel,object)) { return; }
    try {
      try {
        if(extra) {
          String d = String.valueOf(data);
          final String prefix = buildLinePrefix(verboseLevel, object);
          boolean first = true;
          // For "a\nb" the first pass prints prefix + " + a" and sets i to 2, and the second
          // prints prefix + " . b". The newline search starts at i+1, so for "\nx" the whole text
          // goes out on one pass. An empty message prints nothing at all.
          for(int i=0;i!=d.length();) {
            output.print(prefix);
            if(first) {
              first = false;
              output.print(" + ");
            } else {
              output.print(" . ");
            }

            int nextNewLine = d.indexOf('\n',i+1);
            if(nextNewLine == -1) {
              output.println(d.substring(i));
              i=d.length();
            } else {
              output.println(d.substring(i, nextNewLine));
              i= nextNewLine+1;
            }
          }
        } else {
          output.println(data);
        }
        output.flush();
      } catch(Exception e) {
        // A failed print switches the output to System.err for all later messages.
        output = System.err;
        e.printStackTrace(output);
        return;
      }
    } catch(Exception e) {}
  }

  /**
   * SimpleDateFormat is not thread-safe, and this one instance is shared by every thread that
   * logs, so it formats only under its own lock.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
  /**
   * The prefix holds the level, a millisecond timestamp, the thread as formatted by makeNice, a
   * colon with the thread name, and then the owner.
   */
  public String buildLinePrefix(int verboseLevel, Object object) {
    StringBuffer toReturn = new StringBuffer();
    toReturn.append(verboseLevel);
    toReturn.append(' ');
    synchronized(sdf) {
      toReturn.append(sdf.format(new Date()));
    }
    toReturn.append(' ');
    makeNice(toReturn, Thread.currentThread());
    toReturn.append(':');
    toReturn.append(Thread.currentThread().getName());
    toReturn.append(' ');
    makeNice(toReturn, object);
    return toReturn.toString();
  }

  /**
   * Strings and classes are shown by name; other objects are shown as class name @ identity hash,
   * so two instances of one class stay distinguishable.
   */
  private void makeNice(StringBuffer buffer, Object object) {
    if(object instanceof String) {
      buffer.append((String)object);
    } else if(object instanceof Class) {
      buffer.append(((Class)object).getName());
    } else if(object != null) {
      buffer.append(object.getClass().getName() + "@" +
                           System.identityHashCode(object));
    } else {
      buffer.append("null");
    }
  }





  public void log(int verboseLevel, Object object, Throwable e) {
    if(!willLog(verboseLevel,object)) { return; }
    log(verboseLevel, object, getExceptionStackTrace(e));
  }

  public void setLogPrintStream(PrintStream output) {
    this.output = output;
  }

  public void setLogVerboseLevel(int verboseLevel) {
    this.verboseLevel = verboseLevel;
  }

  public int getLogVerboseLevel() {
    return verboseLevel;
  }


  public void setLogExtraInformation(boolean logExtraInformation) {
    this.extra = logExtraInformation;
  }

  public boolean getLogExtraInformation() {
    return this.extra;
  }

  public boolean willLog(int logLevel, Object object) {
    // The owner is ignored. A message at level 3 is logged when the configured level is 3 or
    // higher.
    return this.verboseLevel >= logLevel;
  }

}
