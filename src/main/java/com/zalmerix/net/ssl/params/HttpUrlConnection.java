package com.zalmerix.net.ssl.params;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection whose exchange an HttpClient carries: connect() opens the client
 * (getNewClient), the first call that needs the response writes the request, with the request
 * properties and whatever was written to getOutputStream() as its body, and reads the response.
 * Written here in place of the JDK-internal HTTP URL connection that HttpsURLConnection was built
 * on, which JDK 17 no longer exports.
 */
public class HttpUrlConnection extends HttpURLConnection
{
	/** The User-Agent header sent with requests. */
	public static String userAgent = System.getProperty("http.agent", "Java/" + System.getProperty("java.version"));

	protected HttpClient client = null;

	private final Proxy proxy;
	private final Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();
	private ByteArrayOutputStream content = null;
	private IOException failure = null;

	/**
	 * @param url the URL to fetch
	 * @param proxy a java.net.Proxy of type HTTP to send plain HTTP requests through, or null
	 */
	public HttpUrlConnection(URL url, Object proxy)
	{
		super(url);
		this.proxy = (proxy instanceof Proxy && ((Proxy) proxy).type() == Proxy.Type.HTTP) ? (Proxy) proxy : null;
	}

	/** @return a client for the URL, its connection open */
	protected HttpClient getNewClient(URL url) throws IOException
	{
		InetSocketAddress address = (proxy != null) ? (InetSocketAddress) proxy.address() : null;
		HttpClient newClient = new HttpClient(url, (address != null) ? address.getHostString() : null,
				(address != null) ? address.getPort() : -1, false);
		newClient.openServer();
		return newClient;
	}

	public void connect() throws IOException
	{
		if (connected)
			return;
		client = getNewClient(url);
		connected = true;
	}

	/** Sends the request and reads the response, once. */
	private synchronized void exchange() throws IOException
	{
		if (failure != null)
			throw failure;
		if (responseCode != -1)
			return;
		try
		{
			connect();
			client.writeRequest(method, properties, (content != null) ? content.toByteArray() : null);
			client.readResponse("HEAD".equals(method));
		}
		catch (IOException e)
		{
			failure = e;
			throw e;
		}
		responseCode = client.getResponseCode();
		responseMessage = client.getResponseMessage();
	}

	public void setRequestProperty(String key, String value)
	{
		super.setRequestProperty(key, value);
		properties.put(key, new ArrayList<String>(Collections.singletonList(value)));
	}

	public void addRequestProperty(String key, String value)
	{
		super.addRequestProperty(key, value);
		if (!properties.containsKey(key))
			properties.put(key, new ArrayList<String>());
		properties.get(key).add(value);
	}

	/** @return a buffer for the request body, sent with the request; a GET becomes a POST */
	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (!doOutput)
			throw new ProtocolException("Output is not enabled on this connection (setDoOutput)");
		if (responseCode != -1 || failure != null)
			throw new ProtocolException("The request has already been sent");
		if ("GET".equals(method))
			method = "POST";
		if (content == null)
			content = new ByteArrayOutputStream();
		return content;
	}

	/**
	 * @return the response body
	 * @exception FileNotFoundException for status 404 or 410
	 * @exception IOException for another status from 400 on, or a failed exchange
	 */
	public InputStream getInputStream() throws IOException
	{
		if (!doInput)
			throw new ProtocolException("Input is not enabled on this connection (setDoInput)");
		exchange();
		if (responseCode == HTTP_NOT_FOUND || responseCode == HTTP_GONE)
			throw new FileNotFoundException(url.toString());
		if (responseCode >= 400)
			throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
		return client.getInputStream();
	}

	public InputStream getErrorStream()
	{
		return (responseCode >= 400) ? client.getInputStream() : null;
	}

	public int getResponseCode() throws IOException
	{
		exchange();
		return responseCode;
	}

	public String getResponseMessage() throws IOException
	{
		exchange();
		return responseMessage;
	}

	/** @return the status line for 0, else the value of the n-th header; null past the last */
	public String getHeaderField(int n)
	{
		if (!exchanged())
			return null;
		if (n == 0)
			return client.getStatusLine();
		String[] header = client.getHeader(n - 1);
		return (header != null) ? header[1] : null;
	}

	/** @return null for the status line (0), else the name of the n-th header */
	public String getHeaderFieldKey(int n)
	{
		String[] header = (exchanged() && n > 0) ? client.getHeader(n - 1) : null;
		return (header != null) ? header[0] : null;
	}

	public String getHeaderField(String name)
	{
		return exchanged() ? client.getHeader(name) : null;
	}

	public Map<String, List<String>> getHeaderFields()
	{
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
		String value;
		for (int n = 0; (value = getHeaderField(n)) != null; n++)
		{
			String key = getHeaderFieldKey(n);
			if (!fields.containsKey(key))
				fields.put(key, new ArrayList<String>());
			fields.get(key).add(value);
		}
		return fields;
	}

	private boolean exchanged()
	{
		try
		{
			exchange();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void disconnect()
	{
		try
		{
			if (client != null)
				client.closeServer();
		}
		catch (IOException e)
		{
			// the connection is dropped either way
		}
	}

	public boolean usingProxy()
	{
		return client != null && client.usingProxy();
	}
}
