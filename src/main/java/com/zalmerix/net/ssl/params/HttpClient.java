package com.zalmerix.net.ssl.params;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP/1.1 exchange over a socket: opens the connection to the URL's server (or to a proxy),
 * writes the request line and headers, reads the status line and headers and hands the body on as
 * a stream, framed by Content-Length, by the chunked transfer coding or by the end of the
 * connection. The request asks the server to close the connection after the response; closing the
 * body stream closes the socket. Subclasses choose the socket (doConnect) and the default port.
 * Written here in place of the JDK-internal HTTP client that HttpsClient was built on, which JDK 17
 * no longer exports.
 */
public class HttpClient
{
	protected URL url;
	/** The proxy the request goes through, or null for a direct connection. */
	protected String proxyHost = null;
	protected int proxyPort = -1;
	/** The connection to the server (or proxy), set by openServer. */
	protected Socket serverSocket = null;

	private String statusLine = null;
	private final List<String[]> headers = new ArrayList<String[]>();
	private InputStream body = null;

	/**
	 * @param url the URL to fetch
	 * @param proxyHost a proxy to send the request through, or null
	 * @param proxyPort the proxy's port; -1 for 80
	 * @param proxyDisabled true to connect to the URL's server even if a proxy is given
	 */
	public HttpClient(URL url, String proxyHost, int proxyPort, boolean proxyDisabled)
	{
		this.url = url;
		if (proxyHost != null && !proxyDisabled)
		{
			this.proxyHost = proxyHost;
			this.proxyPort = (proxyPort < 0) ? 80 : proxyPort;
		}
	}

	protected int getDefaultPort()
	{
		return 80;
	}

	protected Socket doConnect(String host, int port) throws IOException, UnknownHostException
	{
		return new Socket(host, port);
	}

	/** Opens the connection to the proxy, if any, else to the URL's host and port. */
	public void openServer() throws IOException
	{
		if (proxyHost != null)
			serverSocket = doConnect(proxyHost, proxyPort);
		else
			serverSocket = doConnect(url.getHost(), (url.getPort() != -1) ? url.getPort() : getDefaultPort());
	}

	public boolean usingProxy()
	{
		return proxyHost != null;
	}

	public void closeServer() throws IOException
	{
		if (serverSocket != null)
			serverSocket.close();
	}

	/**
	 * Writes the request. Host, User-Agent, Connection and Content-Length are added unless the
	 * properties name them.
	 *
	 * @param method the request method
	 * @param properties the request headers, by name
	 * @param content the request body, or null
	 */
	public void writeRequest(String method, Map<String, List<String>> properties, byte[] content)
			throws IOException
	{
		String target = url.getFile();
		if (usingProxy())
			target = url.toExternalForm();
		else if (target.length() == 0)
			target = "/";
		StringBuilder request = new StringBuilder(method).append(' ').append(target).append(" HTTP/1.1\r\n");
		for (Map.Entry<String, List<String>> property : properties.entrySet())
			for (String value : property.getValue())
				request.append(property.getKey()).append(": ").append(value).append("\r\n");
		String host = url.getHost() + ((url.getPort() != -1) ? ":" + url.getPort() : "");
		addDefault(request, properties, "Host", host);
		addDefault(request, properties, "User-Agent", HttpUrlConnection.userAgent);
		addDefault(request, properties, "Connection", "close");
		if (content != null)
			addDefault(request, properties, "Content-Length", Integer.toString(content.length));
		request.append("\r\n");

		OutputStream out = serverSocket.getOutputStream();
		out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (content != null)
			out.write(content);
		out.flush();
	}

	private static void addDefault(StringBuilder request, Map<String, List<String>> properties, String name,
			String value)
	{
		for (String key : properties.keySet())
			if (name.equalsIgnoreCase(key))
				return;
		request.append(name).append(": ").append(value).append("\r\n");
	}

	/**
	 * Reads the status line and headers, and sets up the body stream.
	 *
	 * @param noBody true if the request was HEAD, whose response has no body
	 */
	public void readResponse(boolean noBody) throws IOException
	{
		InputStream in = new BufferedInputStream(serverSocket.getInputStream());
		statusLine = readLine(in);
		if (statusLine == null || !statusLine.startsWith("HTTP/"))
			throw new IOException("Invalid HTTP status line: " + statusLine);
		String line;
		while ((line = readLine(in)) != null && line.length() > 0)
		{
			int colon = line.indexOf(':');
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !headers.isEmpty())
			{
				String[] last = headers.get(headers.size() - 1);
				last[1] = last[1] + " " + line.trim();
			}
			else if (colon > 0)
				headers.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
		}

		int code = getResponseCode();
		String coding = getHeader("Transfer-Encoding");
		String length = getHeader("Content-Length");
		if (noBody || code / 100 == 1 || code == 204 || code == 304)
			body = new Body(in, false, 0);
		else if (coding != null && coding.toLowerCase().contains("chunked"))
			body = new Body(in, true, 0);
		else if (length != null)
		{
			try
			{
				body = new Body(in, false, Long.parseLong(length.trim()));
			}
			catch (NumberFormatException e)
			{
				throw new IOException("Invalid Content-Length: " + length);
			}
		}
		else
			body = new Body(in, false, -1);
	}

	public String getStatusLine()
	{
		return statusLine;
	}

	/** @return the status code of the status line, or -1 if it has none */
	public int getResponseCode()
	{
		String[] parts = (statusLine == null) ? new String[0] : statusLine.split(" ", 3);
		try
		{
			return (parts.length > 1) ? Integer.parseInt(parts[1]) : -1;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** @return the reason phrase of the status line, or null */
	public String getResponseMessage()
	{
		String[] parts = (statusLine == null) ? new String[0] : statusLine.split(" ", 3);
		return (parts.length > 2) ? parts[2] : null;
	}

	/** @return the name and value of the n-th response header (from 0), or null */
	public String[] getHeader(int n)
	{
		return (n >= 0 && n < headers.size()) ? headers.get(n).clone() : null;
	}

	/** @return the value of the last response header of that name, or null */
	public String getHeader(String name)
	{
		String value = null;
		for (String[] header : headers)
			if (header[0].equalsIgnoreCase(name))
				value = header[1];
		return value;
	}

	/** @return the response body, once readResponse has run */
	public InputStream getInputStream()
	{
		return body;
	}

	/** Reads a line ending in LF (a CR before it is dropped); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				return (line.length() == 0) ? null : line.toString();
			line.append((char) c);
		}
		int end = line.length();
		if (end > 0 && line.charAt(end - 1) == '\r')
			line.setLength(end - 1);
		return line.toString();
	}

	/**
	 * The response body: a given number of bytes, chunks, or everything up to the end of the
	 * connection (length -1).
	 */
	private final class Body extends InputStream
	{
		private final InputStream in;
		private final boolean chunked;
		/** Bytes left in the body or the current chunk; -1 while reading up to the end. */
		private long remaining;
		private boolean afterChunk = false;
		private boolean done = false;

		Body(InputStream in, boolean chunked, long length)
		{
			this.in = in;
			this.chunked = chunked;
			this.remaining = length;
		}

		public int read() throws IOException
		{
			byte[] b = new byte[1];
			int n;
			while ((n = read(b, 0, 1)) == 0)
				;
			return (n < 0) ? -1 : (b[0] & 0xff);
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			if (done)
				return -1;
			if (len == 0)
				return 0;
			if (chunked && remaining == 0 && !nextChunk())
				return -1;
			if (remaining == 0)
			{
				done = true;
				return -1;
			}
			int n = in.read(b, off, (remaining < 0) ? len : (int) Math.min(len, remaining));
			if (n < 0)
			{
				if (remaining > 0)
					throw new EOFException("Connection closed before the end of the HTTP body");
				done = true;
				return -1;
			}
			if (remaining > 0)
				remaining -= n;
			return n;
		}

		/** Reads the next chunk's size line; at the last chunk, the trailers. */
		private boolean nextChunk() throws IOException
		{
			if (afterChunk)
				readLine(in);
			afterChunk = true;
			String size = readLine(in);
			if (size == null)
				throw new EOFException("Connection closed before the end of the HTTP body");
			int extension = size.indexOf(';');
			try
			{
				remaining = Long.parseLong(((extension >= 0) ? size.substring(0, extension) : size).trim(), 16);
			}
			catch (NumberFormatException e)
			{
				remaining = -1;
			}
			if (remaining < 0)
				throw new IOException("Invalid chunk size: " + size);
			if (remaining > 0)
				return true;
			String trailer;
			while ((trailer = readLine(in)) != null && trailer.length() > 0)
				;
			done = true;
			return false;
		}

		public int available() throws IOException
		{
			int n = done ? 0 : in.available();
			return (remaining < 0) ? n : (int) Math.min(n, remaining);
		}

		public void close() throws IOException
		{
			done = true;
			closeServer();
		}
	}
}
