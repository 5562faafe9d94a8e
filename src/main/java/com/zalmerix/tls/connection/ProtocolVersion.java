package com.zalmerix.tls.connection;

import com.zalmerix.locale.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * This class encapsulates the SSL and TLS client/server hello version negotiation semantics.
 * For the "-ONLY" protocol strings fallback is not allowed and the
 * sent version equals the accepted version.
 */
public final class ProtocolVersion implements Serializable, ProtocolVersions
{
  private int major, minor;
  private int sendMajor, sendMinor;

  /** Negotiation properties */
  private boolean fallbackAllowed = true;
  private boolean compatHello = true;

  /** Friendly name of the version */
  private String versionName = null;

  /** Creates a version from its major and minor numbers */
  public ProtocolVersion(int inMajor, int inMinor)
  {
    major = inMajor;
    minor = inMinor;

    sendMajor = inMajor;
    sendMinor = inMinor;

    versionName = nameOf(major, minor);
  }

  /**
   * The protocol version received from the remote side. The read version
   * is checked against the write version to decide whether
   * fallback is allowed.
   * @see #fallbackAllowed
   * @see #compatHello
   */
  public ProtocolVersion(InputStream in, ProtocolVersion write_version) throws IOException
  {
    // set read version
    this(in);

    // set write version
    sendMajor = write_version.getMajor();
    // The send version must be overwritten before negotiate, because this(in) set it equal to the
    // read version.
    sendMinor = write_version.getMinor();

    negotiate(major, minor, sendMajor, sendMinor);
  }

  public ProtocolVersion()
  {
    this("TLS1"); // default to TLS version 1.0
  }

  public ProtocolVersion(String version)
  {
    // Keeps the caller's spelling, so "tls1" is returned as given by getName.
    versionName = version;

    if (version.equalsIgnoreCase("TLS1"))
    {
      major = 3;
      minor = 1;
      sendMajor = 3;
      // Accepts 3.1 but sends 3.0.
      sendMinor = 0; // for SSL 3.0 - TLS 1.0 compatibility

    }
    else if (version.equalsIgnoreCase("SSL3"))
    {
      major = 3;
      minor = 0;
      // Sending 0.2 makes isV2Compatible true for this version.
      sendMajor = 0;
      sendMinor = 2;

      compatHello = false;
    }
    else if (version.equalsIgnoreCase("SSL2"))
    {
      major = 0;
      minor = 2;
      sendMajor = 0;
      sendMinor = 2;

      compatHello = false;
    }
    else if (version.equalsIgnoreCase("ANY") ||
             version.equalsIgnoreCase("TLS1/2HI"))
    {
      major = 3;
      minor = 1;
      sendMajor = 0;
      sendMinor = 2;
    }
    else if (version.equalsIgnoreCase("SSL3/2HI"))
    {
      major = 3;
      minor = 0;
      compatHello = false;

      sendMajor = 0;
      sendMinor = 2;
    }
    else if (version.equalsIgnoreCase("TLS1-ONLY"))
    {
      // major and minor accepted and sent version
      // never differ, and fallback is not allowed
      major = 3;
      minor = 1;
      fallbackAllowed = false;
      compatHello = false;

      sendMajor = 3;
      sendMinor = 1;
    }
    else if (version.equalsIgnoreCase("SSL3-ONLY"))
    {
      // major and minor accepted and sent version
      // never differ, and fallback is not allowed
      major = 3;
      minor = 0;
      fallbackAllowed = false;
      compatHello = false;

      sendMajor = 3;
      sendMinor = 0;
    }
    else
      throw new IllegalArgumentException(Resources.getMessage("133"));
  }

  public ProtocolVersion(InputStream in) throws IOException
  {
    // read() returns -1 at end of stream, so a short stream gives (-1, -1), which nameOf rejects
    // with IllegalArgumentException rather than IOException.
    major = in.read();
    minor = in.read();

    sendMajor = major;
    sendMinor = minor;

    versionName = nameOf(major, minor);
  }

  public boolean isV2Compatible()
  {
    return (sendMajor == 0 && sendMinor == 2);
  }

  public boolean isFallbackAllowed()
  {
    return fallbackAllowed;
  }

  public boolean isCompatHello()
  {
    return compatHello;
  }

  public int getMajor()
  {
    return major;
  }

  public int getMinor()
  {
    return minor;
  }

  public int getSendMajor()
  {
    return sendMajor;
  }

  public int getSendMinor()
  {
    return sendMinor;
  }

  public void resetSendVersion()
  {
    // After this call, isV2Compatible is true only if the accepted version is 0.2.
    sendMajor = major;
    sendMinor = minor;
  }

  /**
   * Returns the protocol name of the protocol version.
   *
   * @return the protocol name of the protocol version.
   */
  public String getName()
  {
    return versionName;
  }

  /**
   * Indicates whether some other protocol version is equal to
   * this one.
   * <p>
   * The version is considered to be equal to this version if and only if
   * major and minor version numbers are the same.
   * @param obj   the protocol version object or name with which to compare
   *
   * @return  <code>true</code> if the protocol versions are equal,
   *          otherwise <code>false</code>.
   */
  public boolean equals(Object obj)
  {
    // Only the accepted major and minor are compared, so "ANY" equals "TLS1" (both 3.1) despite
    // different send versions and flags.
    if (obj instanceof ProtocolVersion)
    {
      ProtocolVersion other = (ProtocolVersion) obj;
      return other.major == major && other.minor == minor;
    }
    else if (obj instanceof String)
    {
      // An unknown name throws IllegalArgumentException instead of returning false.
      return this.equals(new ProtocolVersion( (String) obj));
    }

    return false;
  }

  public byte[] toBytes()
  {
    byte[] b = new byte[ 2];
    b[ 0] = (byte) major;
    b[ 1] = (byte) minor;
    return b;
  }

  /**
   * Returns the protocol name.
   *
   * @return  the protocol name.
   */
  public String toString()
  {
    return getName();
  }

  /**
   * Utility routine to decide the friendly version name
   */
  private String nameOf(int major, int minor)
  {
    // Only 0.2, 3.0 and 3.1 have names; any other pair throws.
    if (major == 0 && minor == 2)
      return "SSL2";
    else if (major == 3 && minor == 0)
      return "SSL3";
    else if (major == 3 && minor == 1)
      return "TLS1";
    else
      throw new IllegalArgumentException(Resources.getMessage("133"));
  }

  /**
   * Compares the version read from the peer with the version sent. An exact match, or a read minor
   * one below the sent minor regardless of major (sent 3.1, read 3.0), clears both flags. A read
   * minor two below sets fallback and clears compat hello. Any other difference leaves both flags
   * as they were, true by default.
   */
  private void negotiate(int readMaj, int readMin, int sendMaj, int sendMin)
  {
    // the peer answered with the sent version or one minor version above it
    if ((readMaj == sendMaj && readMin == sendMin)
        || readMin - sendMin == -1)
    {
      fallbackAllowed = false;
      compatHello = false;
    }
    else if (readMin - sendMin == -2)
    {
      fallbackAllowed = true;
      compatHello = false;
    }
  }
}
