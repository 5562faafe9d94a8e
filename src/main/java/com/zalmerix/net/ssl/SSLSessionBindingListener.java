package com.zalmerix.net.ssl;

import java.util.EventListener;

/**
 * An object may implement this interface so that it may be notified when
 * it is bound to or unbound from a SSLSession.
 */
public interface SSLSessionBindingListener extends EventListener
{
	/**
	 * Called when the object is bound to a session.
	 */
	public void valueBound(SSLSessionBindingEvent event);
	/**
	 * Called when the object is unbound from a session.
	 */
	public void valueUnbound(SSLSessionBindingEvent event);
}
