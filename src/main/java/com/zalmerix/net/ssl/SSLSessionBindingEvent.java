package com.zalmerix.net.ssl;

import java.util.EventObject;

/**
 * Event about a name bound to or unbound from an SSLSession.
 */
public class SSLSessionBindingEvent extends EventObject
{
	public SSLSessionBindingEvent(SSLSession session, String name)
	{
		super(session);
		this.name = name;
	}
	
	/**
	 * Returns the name to which the object for which this event occurred
	 * is being bound to or unbound from. 
	 */
	public String getName()
	{
		return this.name;
	}
	/**
	 * Returns the session the object is being bound to or unbound from.
	 */
	public SSLSession getSession()
	{
		return (SSLSession)this.getSource();
	}
	
	private String name;
}
