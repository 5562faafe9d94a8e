package com.zalmerix.net.ssl;

import java.security.cert.Certificate;

/**
 * A session negotiated by the SSL engine, shared by the connections that resume it. Values can be
 * bound to it by name.
 */
public interface SSLSession
{
	/** @return the session identifier */
	public byte[] getId ();

	/** @return the context (session cache) this session belongs to */
	public SSLSessionContext getSessionContext ();

	/** @return the creation time, in milliseconds since 1970 */
	public long getCreationTime ();

	/** @return the time the session was last used for a connection, in milliseconds since 1970 */
	public long getLastAccessedTime ();

	/** Makes the session unavailable for resumption. */
	public void invalidate ();

	/** Binds a value to the session under the name; a SSLSessionBindingListener is told. */
	public void putValue (String name, Object value);

	/** @return the value bound under the name, or null */
	public Object getValue (String name);

	/** Removes the value bound under the name. */
	public void removeValue (String name);

	/** @return the names of the values bound to the session */
	public String[] getValueNames ();

	/**
	 * @return the peer's certificate chain
	 * @throws SSLPeerUnverifiedException if the peer was not authenticated
	 */
	public Certificate[] getPeerCertificates () throws SSLPeerUnverifiedException;

	/** @return the name of the session's cipher suite */
	public String getCipherSuite ();

	/** @return the peer's host */
	public String getPeerHost ();
}
