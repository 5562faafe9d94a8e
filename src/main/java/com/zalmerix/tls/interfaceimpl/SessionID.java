package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Holds a session ID and handles its encoding
 * with its length prepended.
 */
public final class SessionID implements Serializable
{
  /**
   * A single zero length byte is the encoding of an empty session ID.
   */
  private static final byte[] ZERO_LENGTH = { 0X00 };

  private byte[] id;

  public SessionID()
  {
    id = new byte[0];
  }


  /**
   * Random IDs are always 16 bytes. The raw-read constructor accepts that size as well.
   */
  public SessionID(SecureRandom random)
  {
    id = new byte[16];
    random.nextBytes(id);
  }

  public SessionID(Prng random)
  {
      id = new byte[16];
      random.nextBytes(id);
  }

  public SessionID(byte[] id)
  {
    setID(id);
  }

  /**
   * This constructor reads an input stream and creates the sessionID.
   * The sessionid will be read in encoded with the number of bytes preceeding
   * or 0 if there is no ID. Valid ID lengths are 0-32
   */
  public SessionID(InputStream in) throws IOException
  {
    int bytes = Util.readUInt8(in);
    // The length byte is read as unsigned 0 to 255; only 0 to 32 are accepted.
    if (bytes > 32 || bytes < 0) 
      throw new IOException();
    id = new byte[bytes];
    Util.readFully(id,in);
  }


  /**
   * This constructor reads an input stream and creates the sessionID.
   * The session id will be read in w/o encoding. The length given will be
   * the number of bytes read.
   */
  public SessionID(InputStream in, int length) throws IOException
  {
    // Only an empty or 16-byte ID can be read without a length prefix.
    if (length != 0 && length != 16) 
      throw new IOException();
    id = new byte[length];
    Util.readFully(id,in);
  }

  /**
   * Returns the internal array, so changes by the caller alter this ID.
   */
  public byte[] getID()
  {
    return(id);
  }

  /**
   * This method creates an encoded version of this sessionID
   * with its length prepended. If there is no sessionid,
   * then zero is prepended.
   */
  public byte[] toByteArray()
  {
    // The initial size of 33 fits one length byte plus the 32-byte maximum. For example, a 16-byte
    // ID encodes to 17 bytes.
    ByteArrayOutputStream out = new ByteArrayOutputStream(33);
    try 
    {
      if (id.length == 0)
        out.write(ZERO_LENGTH);
      else
      {
        out.write(id.length);
        out.write(id);
      }
    } catch (IOException x) {
        SSLLog.log(3,this,x);
    }
    return out.toByteArray();
  }

  public void setID(byte[] id)
  {
    if (id == null || id.length > 32)
      throw new IllegalArgumentException(Resources.getMessage("173"));
    // Stores the caller's array without copying it.
    this.id = id;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof SessionID))
      return false;
    SessionID other = (SessionID)o;
    if (this.id.length != other.id.length) return false;
    for (int i = 0 ; i < this.id.length ; i++) {
      if (this.id[i] != other.id[i]) return false;
    }
    return true;
  }

  public int hashCode() {
    int idLength = (id != null) ? id.length : 0;
    if (idLength == 0) return 0;
    int toReturn = 0;
    int shift = 0;
    for (int i = 0 ; i < idLength ; i++) {
      // Each byte is XORed into one of the four byte lanes in turn, so bytes 0, 4, 8 and so on
      // share the low lane. Equal IDs always hash alike, which keeps hashCode consistent with
      // equals.
      toReturn ^= ((id[i] & 0xff) << shift);
      shift+=8;
      if (shift > 24) shift = 0;
    }
    return toReturn;
  }

  public boolean isEmpty()
  {
    return(id.length == 0);
  }

  public String toString()
  {
    if (this.id == null || this.id.length == 0)
        return "\"\"";
    return Conversion.OS2Hex(this.id,0);
  }
}
