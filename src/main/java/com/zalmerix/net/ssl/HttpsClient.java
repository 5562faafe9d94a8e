package com.zalmerix.net.ssl;

import com.zalmerix.locale.Resources;
import com.zalmerix.net.ssl.params.HttpClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;

// HttpsClient: HTTPS client

public final class HttpsClient extends HttpClient implements HandshakeCompletedListener
{
	/**
		Construction d'un objet {@code HttpsClient}.
		on recupere l'adresse et le port sur l'objet {@code u}.
		
		on ajoute le SSLContext par param
	*/
	public HttpsClient (URL u, SSLContext ctxt, SSLSocketFactory socketFactory) throws IOException
	{
		super(u, null, -1, true);
		sslContext = ctxt;
		this.socketFactory = socketFactory;
		super.openServer ();
	}
	
	protected int getDefaultPort ()
	{
		return 443;
	}

	protected void setTrustManagerAndInfo (String host, HostnameVerifier verifier)
	{
		// creation et ajout du trustmanager
		HttpsURLTrustManager trustManager = new HttpsURLTrustManager();
		
		// creation et ajout de l'hostVerifier
		HttpsURLTrustManager.HostnameCheck chk =
			trustManager.new HostnameCheck (host, verifier); // verifieur d'hote
			
		sslContext.setTrustManager(trustManager, chk);
	}
	
	protected Socket doConnect (String host, int port)
			throws IOException, UnknownHostException
	{     	  	
		SSLSocket ssl_socket = null;
		SSLSocketFactory factory = null;
		
		String filename = System.getProperty("trustedfile");
		
		// lecture du fichier CA le cas échéant
		if (filename != null)
			try 
			{
				sslContext.loadTrustedCertificates(new FileInputStream (filename));
			}
			catch (KeyManagementException e)
			{
				System.out.println(Resources.getMessage("139"));
			} 
			catch (Exception e)
			{       
				throw new SSLException(Resources.getMessage("13")+filename);
			}
		
		factory = (socketFactory != null) ? socketFactory : sslContext.getSocketFactory ();
		
		Socket tunnel = null;
        int tunnel_port = 0;
		
		String proxy_encap = System.getProperty("https.proxyHost");
        tunnel_port = Integer.getInteger("https.proxyPort", 0).intValue(); // default port 0

        if (proxy_encap != null)  // if there is an encapsulation
        {
            // creation du socket vers le proxyHost
            // CREATE SOCKET, connect implicite a partir des adresses distante
            tunnel = new Socket(proxy_encap, tunnel_port);

            openTunnel(tunnel, proxy_encap, tunnel_port, host, port);

            // On cree un SSLSocket au dessus de ce socket Proxy. (host, port)
            ssl_socket = (SSLSocket) factory.createSocket(tunnel, host, port, true);
		}
		else
        	ssl_socket = (SSLSocket) factory.createSocket(host, port);
		
		ssl_socket.addHandshakeCompletedListener(this);
		return ssl_socket;
	}
	
	public void doHandshake () throws IOException
	{
		// on force l'acces au stream pour que l'autentification se passe !!!
		serverSocket.getOutputStream().write(new byte[0], 0, 0);
	}
	
	/*
	 * openTunnel
	 * This routine can open a CONNECT port on a socket.
	 */
	private void openTunnel (Socket proxy, String http_host, int http_port, 
								String https_host, int https_port) throws IOException 
	{
		OutputStream tunnel_out = proxy.getOutputStream();
		String cmd = "CONNECT "+https_host+":"+https_port+" HTTP/1.0\n" +
					"User-Agent: "+HttpsURLConnection.userAgent+"\r\n\r\n";
		byte b[];
		try
		{ /* We really do want ASCII7 -- the http protocol doesn't change
			 with locale. */
			b = cmd.getBytes("ASCII7");
		} 
		catch (UnsupportedEncodingException ignored) 
		{ 
			/* If ASCII7 isn't there, fall back to the default encoding */
			b = cmd.getBytes();
		}
		
		tunnel_out.write(b);
		tunnel_out.flush();
		
		/* We only want the Status-Line -- we assume that the rest can
		 be thrown away */
		byte reply[] = new byte[200];
		int replyLen = 0;
		int newlinesSeen = 0;
		boolean headerDone = false;    /* Done on first newline */

		InputStream tunnel_in = proxy.getInputStream();
		
		while (newlinesSeen < 2) 
		{
			int i = tunnel_in.read();
			if (i < 0)
				throw new IOException(Resources.getMessage("136"));
			if (i == '\n') 
			{
				headerDone = true;
				++newlinesSeen;
			} 
			else if (i != '\r') 
			{
				newlinesSeen = 0;
				if (!headerDone && replyLen < reply.length)
					reply[replyLen++] = (byte) i;
			}
		}
		
		String replyStr;   
		try
		{ /* We really do want ASCII7 -- the http protocol doesn't change
			 with locale. */
			replyStr = new String(reply, 0, replyLen, "ASCII7");
		}
		catch (UnsupportedEncodingException ignored)
		{
			replyStr = new String(reply, 0, replyLen);
		}
		if (replyStr.startsWith("HTTP/1.0 200") == false
				&& replyStr.startsWith("HTTP/1.1 200") == false) 
		{
			throw new IOException(Resources.getMessage("125")+http_host+":"+http_port
									+Resources.getMessage("101")+replyStr);
		}
	}
	
	public void handshakeCompleted (HandshakeCompletedEvent event)
	{
		session = event.getSession();
	}
	
	public SSLSession getSSLSession ()
	{
		return this.session;
	}
		
	public SSLContext getSSLContext ()
	{
		return this.sslContext;
	}
	
	private SSLContext sslContext = null;
	private SSLSocketFactory socketFactory = null;
	protected SSLSession session = null;
}
