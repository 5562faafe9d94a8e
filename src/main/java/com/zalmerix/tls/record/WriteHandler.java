package com.zalmerix.tls.record;

import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.io.OutputSSLIOStream;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.record.alert.Alert;
import com.zalmerix.tls.util.SSLLog;
import com.zalmerix.tls.util.log.SSLAuditor;

import java.io.IOException;

/** 
 * The record layer on the output stream.
 * The flow in and out of the WriteHandler is as follows:
 * Message (could be an alert or hand shake message) method write(Message).
 * The WriteHandler asks the MessageFragmentor to convert the message into
 * fragments and to write these fragments out.
 * The MessageFragmentor makes a call to messageEncryptor which encrypts the 
 * message. The MessageEncryptor write the message to the OutputSSLIO supplied
 * in the constructor
 * 
 *
 * This layer is responsible for the following :
 *
 * => Encrypting records if required using the MessageEncryptor
 * => Fragmenting records if required using the MessageFragmentor
 * => Flushing the output stream
 * => flushOutput() calls the outSSLIO.flush()
 * => flushOutput returns the total number of bytes that were written from the 
 *    time flushOutput() was called the last time
 * => flushOutput throws a HandshakeWouldBlockException if there were pending
 *    bytes, no bytes were counted since the last call and the handshake is
 *    not complete. 
 * 
 * <p>
 * The fragmentor is included in the write side, since the 
 * TLS state machine will not request for a fragment unless it is ready
 * for it.
 * <p>
 * Also note that this class is responsible for returning the total number of
 * bytes that were flushed out. The flush method of the OutputSSLIOStream
 * does not return the total number of bytes that were written
 */
public class WriteHandler implements OutputSSLIO
{
    /** Has this connection been closed already ? */
    private boolean closed =  false;

  	/** Having this true would mean that for a zero length 
    message an empty SSL record is transmitted. The value is taken
    from the underlying OutputSSLIOStream when one is supplied.
    */
    private boolean enableEmptySSLRecord = true;

    /* The connection using this output stream */
    private TLSConnectionImpl connection;

    /** ByteCountingOutputSSLIO writes the data to the OutputSSLIO underlying
     * the connection - for exmple, the socket's output stream. Additionally,
     * the ByteCountingOutputSSLIO keeps a count of all bytes that were written to
     * the stream.
     * 
     * This count is important to the flushOutput() method for the counting number of
     * bytes that were flushed out.
     *
     * NOTE : we have a separation of concerns here. The record layer does the
     * following
     * => fragmenting 
     * => encrypting
     * => keeping a count of the total number of bytes that were encrypted
     * 
     * Other sub-layers, for example the Alert making code do not care at all about 
     * the underlying stream and can access this data.
     * */
    private ByteCountingOutputSSLIO outSSLIO;

    /** The MessageFragmentor that splits the message into fragments */
    private MessageFragmentor messageFragmentor;

    /** The encryption machinery */
    private MessageEncryptor messageEncryptor;

    /** Constructor */
    public WriteHandler(TLSConnectionImpl connection,
                        OutputSSLIO out)
    {
        // Build order matters: the counting wrapper must exist before the encryptor that writes
        // into it, and the fragmentor needs the encryptor.
        this.connection = connection;
        outSSLIO = new ByteCountingOutputSSLIO(this,out);
        messageEncryptor = new MessageEncryptor(connection,outSSLIO);
        messageFragmentor = new MessageFragmentor(this, messageEncryptor);
        if(out instanceof OutputSSLIOStream)
        {
          OutputSSLIOStream outStream = (OutputSSLIOStream) out;
          // Only an OutputSSLIOStream can override the default of true.
          enableEmptySSLRecord = outStream.enableEmptySSLRecord();
        }
    }

    /** return true if empty SSLrecord is enabled. */
    public boolean enableEmptySSLRecord(){
      return enableEmptySSLRecord;
    }

    /** return the message encryptor */
    public MessageEncryptor getMessageEncryptor()
    {
        return messageEncryptor;
    }

    /** Returns the open status of this stream. */
    public boolean isOpen()
    {
        return !closed;
    }

    /** close the stream */
    public void close()
    {
       try
       {
           // flushOutput runs before closed is set, so that buffered data is pushed out by
           // close; closed is set even if the flush fails.
           if(closed == false)
           {
            SSLAuditor.audit(connection, "Connection closed");
            try
            {
             flushOutput();
            }
            finally
            {
             closed = true;
            }
           }
       }
       catch(IOException ioe)
       {
        SSLLog.log(3,this,ioe);
       }
       catch (HandshakeWouldBlockException e)
       {
        SSLLog.log(3,this,e);
       }
    }

    /** Writes any buffered data. Returns the total number of bytes that were
     * written since the last call to this method*/
    public int flushOutput() throws IOException, HandshakeWouldBlockException
    {
        int retCode = 0;
        try
        {
            // A return of -1 signals a closed stream; write(byte[],int,int) turns it into an
            // IOException.
            if(closed)
            {
                return -1;
            }
            
            // The count is taken before flushing, so it covers bytes handed to the underlying
            // stream since the last call, not bytes confirmed by this flush. It may be -1 if the
            // underlying write failed.
            retCode = outSSLIO.getAndClearRecentByteCount();

            if (outSSLIO.hasPendingBytes())
            {
                outSSLIO.flush();

                // Data is still pending yet nothing new was written, which during a handshake
                // means the transport would block; the caller is expected to retry later.
                if (retCode == 0 && !connection.isHandshakeComplete())
                {
                    // this will be thrown only when the flush has gone through, 
                    // but says pending bytes
                    throw new HandshakeWouldBlockException(Resources.getMessage("283"));
                }
            }
            return retCode;
        }
        catch(IOException ioe)
        {
          // Any I/O failure while flushing marks the session according to an unexpected close
          // before the error propagates.
          connection.enforceSessionStatusAfterUnexpectedClose();
          throw ioe;
        }
        catch(HandshakeWouldBlockException hwbe)
        {
          throw hwbe;
        }        
    }

    /** Writes any buffered data on the underlying.*/
    public void flush() throws IOException
    {
        outSSLIO.flush();
    }
    
    /**
     * Shared one-byte buffer; safe to reuse only because write(int) is synchronized.
     */
    private byte[] scratchWriteByte = new byte[1];
    public synchronized void write(int b) throws IOException
    {
    	scratchWriteByte[0] = (byte)b;
    	write(scratchWriteByte,0,1);
    }  
    
    /** write data from an array of bytes */
    public synchronized int write(byte[] applicationData) throws IOException
    {
        return write(applicationData,0,applicationData.length);
    }    

    /** This method will throw an IOException to the caller if the connection
     * has already been closed */
    public synchronized int write(byte[] applicationData, int offset, int length) throws IOException
    {
        try
        {
            int nbBytes = 0;
            if(closed)
            {
                throw new IOException(Resources.getMessage("148"));
            }

            try
            {
              // Application data may trigger the handshake; if it cannot finish yet, nothing is
              // sent and 0 is returned.
              if (!connection.isHandshakeComplete())
              {
                  connection.completeHandshake();
              }

              if (connection.isHandshakeComplete())
              {
                  
                  // Fragments and encrypts before flushing, so the returned count includes record
                  // headers and MAC/padding, not just the application bytes.
                  messageFragmentor.write(applicationData,offset,length); 
                  
                  nbBytes = flushOutput();
                  if (nbBytes == -1)
                  {
                      throw new IOException(Resources.getMessage("148"));
                  }
                  return nbBytes;
              }
              else
              {
                  /* The handshake did not complete, so no application
                   * bytes were written out; 0 is returned. */
                  return 0;
              }
            }
            catch(HandshakeWouldBlockException hwbe)
            {
               // A blocking handshake is reported as zero bytes written rather than as an error,
               // so callers must retry.
               return 0;
            }

        }
        catch(IOException ioe)
        {
            // Any I/O failure closes both this handler and the connection before rethrowing; a
            // failure in connection.close() is ignored so the original exception wins.
            close();
            try
            {
                connection.close();
            }
            catch(IOException ioe2)
            {
                // forget it - close anyway;
            }
            throw ioe;
        }
    }

    /** This servers as a downcall to the WriteHandler. This is used by the
     * other higher alert protocols, so that message can be written using the 
     * encrypt and other stuff. This only encrypts it.
     */
    public synchronized void write(Message message)
           throws IOException, HandshakeWouldBlockException
    {
    	try
    	{
    	    int temp = connection.getLoggingVerboseLevel();
	        int type = message.getMessageType();
	          // log the outgoing alert
	        if(connection.willLog(1, this) && type == 21)
	        {
                if(connection.isClient())
                {
                    connection.log(1, this, "S<--Local "+type);
                }
                else
                {
                    connection.log(1, this, "C<--Local "+type);
                }
	            ((Alert) message).setVerboseLevel(temp);
	            connection.log(1, this, ((Alert) message).dump());
	        }          
            // The closed check comes after logging, so an alert is still logged even when the
            // write is refused.
            if(closed)
            {
                throw new IOException(Resources.getMessage("148"));
            }
            // Messages are only queued through the fragmentor and encryptor here; they reach the
            // wire on a later flushOutput.
            messageFragmentor.write(message);            
    	}
    	catch(IOException ioe)
        {
            close();
            try
            {
                connection.close();
            }
            catch(IOException ioe2)
            {
                // forget it - close anyway;
            }
            throw ioe;
        }    	
    }

    /* Sends the alert through the encryption code and then on to
     * the wire*/
    public void fireAlert(Alert alert)
           throws IOException,HandshakeWouldBlockException
    {
      connection.fireAlertSent(alert, "Outgoing Alert.");         
    }

    /** Does this OutputSSLIO store output for buffering */
    public boolean hasPendingBytes()
    {
       // This handler keeps no buffer of its own; pending data lives in the counting wrapper's
       // underlying stream.
       return false;
    }
    
    /**
     * This class wraps an OutputSSLIO instance and provides additionally
     * total bytes output feature. Just looking at WriteHandler code, the 
     * MessageFragmentor writes to a MessageEncryptor which in turn
     * writes to the ByteCountingOutputSSLIO instead of directly to the 
     * underlying OutputSSLIO itself
     */
    static
    class ByteCountingOutputSSLIO implements OutputSSLIO   
    {
       private OutputSSLIO out;
       
       /* Every time, MessageEncryptor writes something out to this stream,
        * it increments recentByteCount by the number of bytes written.
        * Set to -1 once the underlying stream reports a failed write.
        */
       private int recentByteCount;
       
       private WriteHandler owner;
       
       public ByteCountingOutputSSLIO(WriteHandler owner, OutputSSLIO out)
       {
           this.owner = owner;
           this.out = out;
       }
       
       public void close() throws IOException
       {
            out.close();
       }
       
       public void flush() throws IOException
       {
           out.flush();
       }
       
       public boolean hasPendingBytes()
       {
        return out.hasPendingBytes();
       }
       
       public boolean isOpen()
       {
           return out.isOpen();
       }

       private byte[] toCatch  = {0,64,(byte)0x90,0x1f};
       private int toCatchIndex = 0;
       
       public int write(byte[] applicationData, int offset, int length)
              throws IOException
       {
         // Once a write has failed, -1 is sticky: later writes are skipped until the count is
         // cleared by getAndClearRecentByteCount.
         if(recentByteCount == -1)
         {
        return -1;
         }
        
         int written = out.write(applicationData, offset, length);     
         int offset2 = offset;   
        
         if(written > -1)
         {
             // Counts only what the underlying stream reports as written, which may be less than
             // length.
             recentByteCount += written;
         }
         else
         {
                      recentByteCount = -1;       
         }
         
         return written;
      }       
       
      public int write(byte[] applicationData)
             throws IOException
      {
        return write(applicationData, 0, applicationData.length);
      }        
       
      /** Returns the total number of bytes written out since the last call.  
       *  This resets the count.
       */
      public int getAndClearRecentByteCount()
      {
          // Reading and resetting are not atomic; callers rely on the synchronized write methods
          // of WriteHandler for ordering.
          int toReturn = recentByteCount;
          recentByteCount = 0;
          return toReturn;
      }             
    }
}
