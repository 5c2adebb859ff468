package torvatra.net;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

/**
 * The socket factory.
 * Tunnels socket traffics over proxy, if necessary.
 */
public class SocketFactroy
{
	// === members =====

	/** The single instance. */
	private static SocketFactroy instance = new SocketFactroy();
	
	// === constructor =====

	/**
	 * The non public constructor.
	 */
	private SocketFactroy()
	{
		// nothing to do
	}
	
	// === methods =====

	/**
	 * Gets the unique instance.
	 * @return the instance
	 */
	public static SocketFactroy getInstance()
	{
		return instance;
	}

	/**
	 * Creates a new socket for the given url.
	 * It is also checked if a proxy have to be used or not. 
	 * 
	 * @param url the url
	 * @param socketTimeout a timeout value
	 * @return the new socket
	 * @throws IOException if a socket error occure
	 */
	public Socket createNewSocket(URL url, int socketTimeout) throws IOException
	{
		Socket workSocket = null;
		if (url == null)
		{
			throw new IOException("Invalid url!");
		}
		// The protocol's default port (80 for http, 443 for https) is used when the URL has no
		// explicit port.
		int thePort = url.getDefaultPort();
		if (url.getPort() >= 0)
		{
			thePort = url.getPort();
		}
		// check for proxy trafic
		ProxyInfo proxy = ProxyManager.getProxy(url);
		if (proxy != null)
		{
			// The tunnel is created without log information.
			workSocket = ProxyManager.createProxySocket(null, proxy, url.getHost(), thePort);
		}
		else
		{
			workSocket = new Socket(url.getHost(), thePort);
		}

		// A timeout of zero or less keeps the socket default. It is set after connecting, so it
		// limits reads only, not the connect.
		if (socketTimeout > 0)
		{
			workSocket.setSoTimeout(socketTimeout);
		}

		return workSocket;
	}

}
