/*
 * Carries the encrypted pre-master secret of a key exchange and moves it to and from bytes. The
 * framing is chosen by whether the version equals TLS1 exactly.
 */
package com.zalmerix.tls.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.record.EncodingUtil;

import java.io.IOException;
import java.io.InputStream;

final class RsaKeyExchangeMessage extends HandshakeMessage
{
  private byte[] encryptedPreMaster;
  private ProtocolVersion version;

  RsaKeyExchangeMessage(byte[] blockData, ProtocolVersion protocolVersion)
  {
    encryptedPreMaster = blockData;
    version = protocolVersion;
  }

  RsaKeyExchangeMessage(InputStream in, ProtocolVersion version) throws IOException
  {
    // TLS1 uses a 16-bit length-prefixed vector capped at maxKeyExchangeLength, and a null result
    // becomes an IOException. Every other version takes all bytes the stream reports as available,
    // with no length prefix.
    if (version.equals(ProtocolVersions.TLS1))
    {
      // TLS
      encryptedPreMaster = EncodingUtil.readVector16(in, maxKeyExchangeLength);
      if (encryptedPreMaster == null)
      {
        throw new IOException(Resources.getMessage("279"));
      }
    }
    else
    {
      // SSL
      encryptedPreMaster = new byte[in.available()];
      EncodingUtil.readFully(encryptedPreMaster, in);
    }
  }


  void build()
  {
    initBufferWithHeader(48);
    try
    {
      // The framing mirrors the stream constructor, so a message built and then read with the same
      // version gives back the same bytes.
      if (version.equals(ProtocolVersions.TLS1))
      {
        EncodingUtil.writeVector16(encryptedPreMaster, buffer);
      }
      else
      {
        buffer.write(encryptedPreMaster);
      }
    }
    catch (IOException e)
    {
    }
  }

  byte[] getEncryptedPreMaster()
  {
    return encryptedPreMaster;
  }
  int getType()
  {
    return 16;
  }

}
