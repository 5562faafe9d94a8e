/*
 * Holds a one-byte cipher type and an IV, read from a stream or given directly, and writes them
 * back in that order.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;

final class ServerRandomMessage extends HandshakeMessage
{
  private int cipherType;
  private byte[] iv;

  ServerRandomMessage(int cipherT, byte[] initVec)
  {
    cipherType = cipherT;
    iv = initVec;
  }



  ServerRandomMessage(InputStream in) throws IOException
  {
    cipherType = EncodingUtil.readUint8(in);
    // The stream form always reads exactly 16 IV bytes, while build writes whatever length the
    // array has.
    iv = new byte[16];
    EncodingUtil.readFully(iv, in);
  }

  int getType()
  {
    return 7;
  }

  public int getContentType()
  {
    return 0;
  }

  public int getCipherType()
  {
    return cipherType;
  }
  public byte[] getIv()
  {
    return iv;
  }



  void build()
  {

    initBuffer(32);

    try
    {
      buffer.write(cipherType);
      buffer.write(iv);
    }
    catch (IOException e)
    {
    }
  }
}
