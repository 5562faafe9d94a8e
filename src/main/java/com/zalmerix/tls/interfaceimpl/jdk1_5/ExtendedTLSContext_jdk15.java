/*
 * Exposes the key and trust managers held by a TLSSystem as javax.net.ssl X509 types, asking the
 * system again on every call rather than keeping a copy.
 */
package com.zalmerix.tls.interfaceimpl.jdk1_5;

import com.zalmerix.tls.ExtendedTLSContext;
import com.zalmerix.tls.interfaceimpl.TLSSystem;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class ExtendedTLSContext_jdk15 implements ExtendedTLSContext {
	TLSSystem system;
	
	public ExtendedTLSContext_jdk15(TLSSystem system) {
		this.system = system;
	}
	
	/**
	 * Returns the key manager obtained through
	 * TLSSystem.getX509KeyManager().
	 */
	public X509KeyManager getJavaxKeyManager() {
		// A manager that is not an X509KeyManager makes this cast throw ClassCastException.
		return (X509KeyManager)system.getX509KeyManager();
	}
	
	/**
	 * Returns the trust manager obtained through
	 * TLSSystem.getX509TrustManager().
	 */
	public X509TrustManager getJavaxTrustManager() {
		return (X509TrustManager)system.getX509TrustManager();
	}
}
