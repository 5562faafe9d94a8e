package com.zalmerix.net.ssl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.params.HttpClient;
import com.zalmerix.net.ssl.params.HttpUrlConnection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.cert.Certificate;

/*
 * HttpsURLConnection: this class extends HttpUrlConnection
 * so as to implement HTTP over SSL(Secure Socket Layer).
 */
public class HttpsURLConnection extends HttpUrlConnection
{
	//default HostnameVerifier and SSLSocketFactory
	static protected HostnameVerifier defaultHostnameVerifier =
			new HttpsURLHostnameVerifier();
	static protected SSLSocketFactory defaultSslSocketFactory = null;

	//private objects
	private SSLContext sslContext = null;
	
	//protected
	protected HostnameVerifier hostnameVerifier = null;
	protected SSLSocketFactory sslSocketFactory = null;

	public HttpsURLConnection(URL url) throws IOException {
		super(url, null);
		//Creating SSLContext
		sslContext = new SSLContext ();

		// Setting the default HostnameVerifier and the default SSLSocketFactory
		// instances to the current HostnameVerifier and the current
		// the SSLSocketFactory.
		synchronized (this) {
			this.hostnameVerifier = HttpsURLConnection.defaultHostnameVerifier;
			this.sslSocketFactory = HttpsURLConnection.defaultSslSocketFactory;
		}
	}

	public HttpsURLConnection(URL url, SSLContext context) 
		throws IOException
	{
		super(url, null);
		//Setting the sslContext
		this.sslContext = context;
		
		// Setting the default HostnameVerifier and the default SSLSocketFactory
		// instances to the current HostnameVerifier and the current
		// the SSLSocketFactory.
		synchronized (this) {
			this.hostnameVerifier = HttpsURLConnection.defaultHostnameVerifier;
			this.sslSocketFactory = HttpsURLConnection.defaultSslSocketFactory;
		}
	}

	/**
	 * Creating an HttpsClient.
	 */
	protected HttpClient getNewClient (URL url) throws IOException 
	{
		HttpsClient client = new HttpsClient(url, this.sslContext, this.sslSocketFactory);
		return client;
    }

	/**
	 * Loads the local identity (certificate chain and corresponding
	 * private key) into the SSL context.
	 *
	 * @param  is The stream holding the identity.
	 * @param  password The password used to recover the data stored in 
	 *                  the stream. 
	 * @exception KeyManagementException if the identity could not be loaded.
	 */
	public void loadLocalIdentity(InputStream is, char[] password)
		throws KeyManagementException 
	{
		this.sslContext.loadLocalIdentity(is, password);
	}

	/**
	 * Installs the trusted certificates that the local entity will use to 
	 * authenticate the peers it is willing to talk to.
	 *
	 * @param  fileName The file's name.
	 * @exception KeyManagementException if the trusted certificates could
	 *            not be loaded
	 * @exception SSLException if the certificate file was not found
	 */
	public void loadTrustedCertificate(String fileName)
		throws KeyManagementException, SSLException, IOException 
	{
		try 
		{
			loadTrustedCertificates(new FileInputStream (fileName));
		}
		catch (FileNotFoundException e) 
		{
			throw new SSLException(Resources.getMessage("42")+e.getMessage());		
		}
    }

	/*
	 * loadTrustedCertificates.
	 * Loads trusted certificates from the stream into the SSL context.
	 */
	public void loadTrustedCertificates(InputStream is) 
		throws KeyManagementException 
	{
		sslContext.loadTrustedCertificates(is);
	}

	/**
	 * Sets the default <code> HostnameVerifier </code> associated to
	 * all HTTPS clients.
	 *
	 * @param hostnameVerifier the default <code>HostnameVerifier</code>  
	 */
	public static synchronized void 
		setDefaultHostnameVerifier(HostnameVerifier hostnameVerifier)
	{
		HttpsURLConnection.defaultHostnameVerifier = hostnameVerifier;
	}

	/**
	 * Sets the <code>HostnameVerifier</code> associated with the client.
	 *
	 * @param hostnameVerifier the <code>HostnameVerifier</code> 
	 */
	public void setHostnameVerifier (HostnameVerifier hostnameVerifier)
	{
		this.hostnameVerifier = hostnameVerifier;
	}

	/**
	 * Sets the default <code>SSLSocketFactory</code> associated to
	 * all HTTPS clients. 
	 *
	 * @param sslSocketFactory the default <code>SSLSocketFactory</code> to be
	 *        used to create sockets.
	 */
	public static synchronized void 
		setDefaultSSLSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		HttpsURLConnection.defaultSslSocketFactory = sslSocketFactory;
	}

	/**
	 * Sets the <code>SSLSocketFactory</code> associated with this
	 * connection.
	 *
	 * @param sslSocketFactory the <code>SSLSocketFactory</code> 
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		this.sslSocketFactory = sslSocketFactory;
	}
	
	/**
	 * Connects; for https URLs an HttpsClient is created and its trust
	 * manager set up, other protocols use the base class connect method.
	 *
	 * @exception IOException if there is a problem for connecting on the socket,
	 *            such as being unable to resolve the host.
	 */
	public void connect () throws IOException
	{
		// Verifier si on n'est pas deja connecte
		if (connected)
			return;
		if (this.url.getProtocol().equalsIgnoreCase("https"))
		{
			// Cas http via le protocol SSL
			if ( client == null)
				client = new HttpsClient (url, sslContext, sslSocketFactory);
			((HttpsClient)client).setTrustManagerAndInfo(this.url.getHost(), this.hostnameVerifier);
			connected = true;
		}
		else // Cas http standard
			super.connect ();
	}

	/** 
	 * Return the cipher suite in use on this session
	 */
	public String getCipherSuite()
	{
		if (client instanceof HttpsClient)
		{
			HttpsClient httpsClient = (HttpsClient) client;
			if (httpsClient == null)
				return null;
			SSLSession session = httpsClient.getSSLSession();
			if (session == null)
				return null;
			return session.getCipherSuite();
		}
		else
			return null;
	}

	/**
	 * Return the server's certificate in use on this session.
	 */
	public Certificate[] getServerCertificateChain()
		
	{
		HttpsClient httpsClient = (HttpsClient)client;
		if (httpsClient == null)
		{
		    return null;
		}
		SSLSession session = httpsClient.getSSLSession();
		if (session == null)
		{
		    return null;
		}
		try {
		    return session.getPeerCertificates();
		} catch (SSLPeerUnverifiedException e) {
		    return null;
		}
	}

	/**
	 * Getting the default HostnameVerifier.
	 *
	 * @return the default <code> HostnameVerifier</code>
	 */
	public static synchronized HostnameVerifier getDefaultHostnameVerifier()
	{
		return HttpsURLConnection.defaultHostnameVerifier;
	}

	/**
	 * Getting the HostnameVerifier.
	 *
	 * @return this <code> HostnameVerifier </code>
	 */
	public HostnameVerifier getHostnameVerifier()
	{
		return this.hostnameVerifier;
	}

	/**
	 * Gets the default <code>SSLSocketFactory</code> for all new
	 * <code>HttpsURLConnection</code>.
	 *
	 * @return the default <code>SSLSocketFactory</code>.
	 */
	public static synchronized SSLSocketFactory getDefaultSSLSocketFactory()
	{
		return HttpsURLConnection.defaultSslSocketFactory;
	}

	/**
	 * Gets the <code>SSLSocketFactory</code> for this connection.
	 *
	 * @return this <code>SSLSocketFactory</code>.
	 */
	public SSLSocketFactory getSSLSocketFactory()
	{
		return this.sslSocketFactory;
	}
}
