package torvatra.net;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

/**
 * The proxy info object which contains all informations about the proxy.
 * 
 * @version $Revision: 1.2 $
 */
public class ProxyInfo implements Serializable
{
	/** The trace id. */
	private static final long serialVersionUID = 3546361712711120184L;

	/** The current version. */
	public static final String VERSION = "$Revision: 1.2 $";

	/** The proxy host. */
	private String host;

	/** The proxy port. */
	private int port;

	/** The proxy. */
	private Proxy proxy;

	/**
	 * The constructor. 
	 * @param proxy the proxy
	 */
	public ProxyInfo(Proxy proxy)
	{
		// Keeps the given proxy as is; host and port below are derived from its address only for
		// display and for getHost()/getPort().
		this.proxy = proxy;
		
		SocketAddress address = proxy.address();
        if ((address != null) && (address instanceof InetSocketAddress))
        {
            host = ((InetSocketAddress)address).getHostName();
            port = ((InetSocketAddress)address).getPort();
        }
        else
        {
            // Applies to proxies without an InetSocketAddress, such as Proxy.NO_PROXY with its
            // null address; port -1 marks that no port is known.
            host = proxy.toString();
            port = -1;
        }
	}
	
	/**
	 * The constructor. 
	 * @param host the host name
	 * @param port the port
	 */
	public ProxyInfo(String host, int port)
	{
		this.host = host;
		this.port = port;
		
		// Always a SOCKS proxy. Resolving the host may happen here, and a port outside 0..65535
		// throws IllegalArgumentException.
		proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, port));
	}

	/**
	 * Gets the proxy instance.
	 * @return the proxy
	 */
	public Proxy getProxy()
	{
		return proxy;
	}

	/**
	 * Gets the host.
	 * @return the host
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Gets the port.
	 * @return the port
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		// Example: "gate:1080 (SOCKS)." with a known port, or "DIRECT (DIRECT)." when the port is
		// -1.
		if (getPort() > 0)
		{
			return getHost() + ":" + getPort() + " (" + proxy.type() + ").";
		}

		return getHost() + " (" + proxy.type() + ").";
	}

}
