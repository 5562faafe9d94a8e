package com.zalmerix.tls;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A TLS session, which holds the parameters negotiated in a full handshake so that they can be reused by later connections.
 * 
 * <p>
 * Many types of details can be extracted from a TLSSession. For instance, the cipher suite which is being used could be found by checking its
 * session.
 * </p>
 */
public interface TLSSession extends Serializable {
  /**
   * Returns the time at which this Session representation was created.
   * 
   * @return The time at which this Session representation was created.
   */
  public Date getCreationTime();

  /**
   * Returns the identifier assigned to this Session.
   * 
   * @return The identifier assigned to this Session.
   */
  public byte[] getID();

  /**
   * Returns the protocol specifier of the active TLSSession.
   * 
   * @return The protocol being used for the current connection which has been established using this session.
   */
  public String getProtocol();

  /**
   * Returns the last time of creation for any connection in this session.
   * 
   * @return The last time of creation of a connection which was created with this session data.
   */
  public Date getLastConnectionCreationTime();

  /**
   * Returns the name of the cipher suite being used.
   * 
   * @return The name of the cipher suite being used for the connection.
   */
  public String getCipherSuite();
  
  
  /**
   * Returns the peer ID of this TLSSession object, an identity of the peer which it is communicating with.
   * 
   * @return The peer-ID which is associated with this TLSSession. It can be used by {@link TLSSessionDB} to look up a
   *         specific {@link TLSSession} instance stored there.
   */
  public Serializable getPeerID();

  /**
   * Returns whether this TLSSession can be resumed.
   * 
   * @return True if this TLSSession can be resumed.
   */
  public boolean isResumable();
  
  /**
   * Invalidates this session.
   */
  public void invalidate();

  /**
   * Returns the certificates of the peer which has been negotiated with in this session.
   * 
   * @return Certificates which have been gathered as part of this TLSSession's creation.
   */
  public Certificate[] getPeerCertificates();
  
  /**
   * Returns the locally defined certificates.
   * 
   * @return The certificates which have been sent to the peer to identify this side.
   */
  public Certificate[] getLocalCertificates();

  /**
   * Binds an application value to this session under name.
   */
  public void putValue(String name, Object value);

  /**
   * Removes the value bound under name and returns it.
   */
  public Object removeValue(String name);

  /**
   * Names of all values bound with putValue.
   */
  public String[] getValueNames();

  /**
   * Returns the value bound under name.
   */
  public Object getValue(String name);

}
