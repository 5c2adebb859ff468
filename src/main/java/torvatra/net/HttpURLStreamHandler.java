package torvatra.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The http URL stream handler: opens real connections through the JDK's own handler, reached by a
 * URL made when this class is loaded ({@link URLStreamHandlerFactory} loads it).
 */
public class HttpURLStreamHandler extends URLStreamHandler
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** A URL that carries the JDK's http handler. */
	private static final URL JDK_HTTP_URL = jdkURL("http");

	/** A URL that carries the JDK's handler of this protocol. */
	private final URL jdkURL;

	/** The default port. */
	private final int defaultPort;

	/**
	 * Creates the http handler (default port 80).
	 */
	public HttpURLStreamHandler()
	{
		this(JDK_HTTP_URL, 80);
	}

	/**
	 * Creates a handler.
	 * 
	 * @param jdkURL a URL that carries the JDK's handler of the protocol
	 * @param defaultPort the default port
	 */
	protected HttpURLStreamHandler(URL jdkURL, int defaultPort)
	{
		this.jdkURL = jdkURL;
		this.defaultPort = defaultPort;
	}

	/**
	 * Makes a URL that carries the JDK's handler of a protocol.
	 * 
	 * @param protocol the protocol
	 * @return the URL
	 */
	protected static URL jdkURL(String protocol)
	{
		try
		{
			return new URL(protocol + "://localhost/");
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 */
	protected URLConnection openConnection(URL u) throws IOException
	{
		return new URL(jdkURL, u.toExternalForm()).openConnection();
	}

	/**
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL, java.net.Proxy)
	 */
	protected URLConnection openConnection(URL u, Proxy p) throws IOException
	{
		return new URL(jdkURL, u.toExternalForm()).openConnection(p);
	}

	/**
	 * @see java.net.URLStreamHandler#getDefaultPort()
	 */
	protected int getDefaultPort()
	{
		return defaultPort;
	}
}
