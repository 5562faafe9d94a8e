package com.zalmerix.net.ssl;

import java.io.Serializable;
import java.util.Enumeration;

/**
	Interface used for custom implementations of session databases.
 */

public interface SessionDB
{
	/**
		Adds a session to the SessionDB under the given key.
		@param key The key.
		@param new_content The session data.
		@return <code>null</code> if the session didn't exist previously.
	 */
	public SSLSession put (Serializable key, SSLSession new_content);

	/**
		Adds a session to the SessionDB under the given key.
		@param key The key.
		@param new_content The session data.
		@return <code>null</code> if the session didn't exist previously.
	 */
	public SSLSession put (byte[] key, SSLSession new_content);

	/**
		Removes an object from the SessionDB.
		@param key The key of the session to be removed
		@return The Object with key of key, or Null if not existent.
	*/
	public SSLSession remove (Serializable key);

	/**
		Removes an object from the SessionDB.
		@param key The key of the session to be removed
		@return The Object with key of key, or Null if not existent.
	*/
	public SSLSession remove (byte[] key);
	
	/**
		Clears the sessionDB
	*/
	public void clear ();
	
	/**
		Returns wether the sessionDB is empty or not.
		@return the state of the sessionDB.
	 */
	public boolean isEmpty ();

	/**
		Returns the object whoose key is key.
		@param key The key code of the searched object
		@return Null in case of not existing key or the content of the record. 
	 */
	public SSLSession get (Serializable key);

	/**
		Returns the object whoose key is key.
		@param key The key code of the searched object
		@return Null in case of not existing key or the content of the record. 
	 */
	public SSLSession get (byte[] key);

	/**
		Returns the session stored for the given peer id.
		@param peerid The peer id of the searched session
		@return Null in case of not existing key or the content of the record.
	 */
	public SSLSession getByPeerID (Serializable peerid);
	
	/**
		@return The Enumeration of sessions
	 */
	public Enumeration getSessions ();

	/**
		@return The Enumeration of keys
	 */
	public Enumeration getKeys ();
}
