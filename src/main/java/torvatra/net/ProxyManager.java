package torvatra.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * The proxy manager.<br>
 * Handles and manages proxy definitions.
 * 
 * @version $Revision: 1.1 $
 */
public class ProxyManager
{
	// === static constants =====

	/** The current logger. */
	private static final Logger log = Logger.getLogger(ProxyManager.class);

	/** The current version. */
	public static final String VERSION = "$Revision: 1.1 $";

	// === members =====

	/** The defined proxies by protocol. */
	private static Map<String, ProxyInfo> protocolProxies = new Hashtable<String, ProxyInfo>();

	/** The defined proxies by protocol+host. */
	private static Map<String, ProxyInfo> protocolHostProxies = new Hashtable<String, ProxyInfo>();

	/** The defined proxies by protocol+host+port. */
	private static Map<String, ProxyInfo> protocolHostPortProxies = new Hashtable<String, ProxyInfo>();

	// === methods =====

	/**
	 * Sets a proxy for a given protocol.
	 * 
	 * @param prot the protocol ("http", ...)
	 * @param proxy the proxy info
	 */
	public static void setProxy(String prot, ProxyInfo proxy)
	{
		protocolProxies.put(prot, proxy);
	}

	/**
	 * Sets a proxy for a given protocol and host.
	 * 
	 * @param prot the protocol ("http", ...)
	 * @param host the host (with port or without port)
	 * @param proxy the proxy info
	 */
	public static void setProxy(String prot, String host, ProxyInfo proxy)
	{	
		// Keys are plain concatenations with no separator, so "http" + "host" must exactly match
		// the key built in getProxy().
		protocolHostProxies.put(prot+host, proxy);
	}

	/**
	 * Sets a proxy for a given protocol, host and port.
	 * 
	 * @param prot the protocol ("http", ...)
	 * @param host the host 
	 * @param port the port
	 * @param proxy the proxy info
	 */
	public static void setProxy(String prot, String host, int port, ProxyInfo proxy)
	{
		// The port is appended as decimal text. Example: "http", "example.org", 8080 gives
		// "httpexample.org8080".
		protocolHostPortProxies.put(prot+host+port, proxy);
	}
	
	/**
	 * Gets a proxy for a given protocol, host and port.
	 * 
	 * @param url the url
	 * @return the proxy, null if no proxy defined.
	 */
	public static ProxyInfo getProxy(URL url)
	{
		// ask the default proxy selector first
		try
		{
			// The default ProxySelector is asked first. A usable answer is returned right away,
			// and the maps below are not consulted.
			Proxy foundProxy = findProxy(url.toURI());
			if ((foundProxy != null) && (!Proxy.NO_PROXY.equals(foundProxy)))
			{
				setProxyEnvironment(foundProxy);
				return new ProxyInfo(foundProxy);					
			}
		}
		catch(URISyntaxException e)
		{
			// ignore
		}
		
		String prot = url.getProtocol();
		String host = url.getHost();
		// This is -1 when the URL has no explicit port, so a setProxy() entry for the port-less
		// form must be registered with port -1.
		int port = url.getPort();
		
		ProxyInfo proxyInfo = protocolHostPortProxies.get(prot+host+port);
		if (proxyInfo == null)
		{
			proxyInfo = protocolHostProxies.get(prot+host);
		}
		
		if (proxyInfo == null)
		{
			proxyInfo = protocolProxies.get(prot);
		}
		if (proxyInfo != null)
		{
			return proxyInfo;
		}
		if (proxyInfo == null)
		{
			String proxyServer = System.getenv(prot+".proxyHost");
			// These are read as environment variables, not system properties. A non-numeric port
			// throws NumberFormatException.
			String proxyPort = System.getenv(prot+".proxyPort");
			
			if ((proxyServer != null) && (proxyPort != null))
			{
				return new ProxyInfo(proxyServer, Integer.parseInt(proxyPort));
			}
		}
		
		String proxyURL = System.getenv(prot+"_proxy");
		if (proxyURL != null)
		{
			// A "socks" scheme names a SOCKS proxy; any other value, such as "http://proxy.local:3128/"
			// or "proxy.local:3128", names an HTTP proxy. The scheme and a trailing slash are dropped.
			boolean socks = proxyURL.startsWith("socks");
			int schemeEnd = proxyURL.indexOf("://");
			if (schemeEnd >= 0)
			{
				proxyURL = proxyURL.substring(schemeEnd + 3);
			}
			if (proxyURL.endsWith("/"))
			{
				proxyURL = proxyURL.substring(0, proxyURL.length() - 1);
			}
			int proxyPort = 80;
			String proxyServer = null;

			// Example: "proxy.local:3128" gives server "proxy.local" and port 3128. Without a
			// colon, or with the colon first, the whole value is the server and port 80 is used.
			int idx = proxyURL.indexOf(':');
			if (idx > 0)
			{
				proxyServer = proxyURL.substring(0, idx);
				proxyPort = Integer.parseInt(proxyURL.substring(idx+1));
			}
			else
			{
				proxyServer = proxyURL;
			}
			// Written for the URL's protocol, and for "socks" too with a SOCKS proxy, each only where
			// a key is not already set.
			if (socks)
			{
				setProxyEnvironment("socks", proxyServer, proxyPort);
			}
			setProxyEnvironment(prot, proxyServer, proxyPort);

			return socks ? new ProxyInfo(proxyServer, proxyPort)
					: new ProxyInfo(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort)));
		}
		
		return null;
	}
	
	/**
	 * Gets the proxy for the given uri. 
	 * @param uri the uri
	 * @return the proxy (or null if not available)
	 */
	public static Proxy findProxy(URI uri)
	{
		try
		{
			ProxySelector selector = ProxySelector.getDefault();
			List<Proxy> proxyList = selector.select(uri);
			// Only the first entry of the selector's list is used. A null URI makes select() throw
			// IllegalArgumentException, which is reported as null.
			if (proxyList.size() <= 0)
			{
				return null;
			}
			
			return proxyList.get(0);
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Constructs a connected Socket to host through the HTTP proxy
	 * described by the given proxy info.
	 * 
	 * @param logInfo Log information.
	 * @param proxyInfo the proxy info
	 * @param host    destination host
	 * @param port    destination port
	 * @return a connected Socket via the proxy.
	 * @throws IOException if a proxy error occurs
	 * @throws UnknownHostException if a proxy error occurs
	 *  
	 */
	public static Socket createProxySocket(LogInformation logInfo, ProxyInfo proxyInfo, String host, int port) throws IOException, UnknownHostException
	{
		log.debug(logInfo, "Create proxy socket...");

		// This connects straight to the proxy's host and port and then speaks HTTP CONNECT,
		// whatever type the ProxyInfo's proxy has.
		Socket proxyTunnel = new Socket(proxyInfo.getHost(), proxyInfo.getPort());
		proxyTunnel.setKeepAlive(true);

		String replyStr = null;
		
		log.increaseHierarchyLevel(logInfo);
		try
		{
			Properties prop = System.getProperties();
			String javaVersion = prop.getProperty("java.version");
			String userAgent = "Java/" + javaVersion;

			log.debug(logInfo, "Start handshake (user agend: "+userAgent+")...");
			
			// send proxy request; specifically :
			//
			// CONNECT [host]:[port] HTTP/1.0\r\n
			// User-Agent: [userAgent]\r\n
			// \r\n
			//
			// note - the double \r\n at the end!
	
			OutputStream out = proxyTunnel.getOutputStream();
			String msg = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n" + "User-Agent: " + userAgent + "\r\n\r\n";	
							
			byte[] msgBytes;
			try
			{
				msgBytes = msg.getBytes("ASCII7");
			}
			catch (UnsupportedEncodingException ignored)
			{
				// If the "ASCII7" charset name is unsupported, the platform default encoding is
				// used for the request.
				msgBytes = msg.getBytes();
			}
	
			out.write(msgBytes);
			out.flush();
	
			// Read the reply header byte by byte; only the first line is kept.
			ByteArray reply = new ByteArray();
	
			int replyLen = 0;
			int newlinesSeen = 0;
			boolean headerDone = false; // Done on first newline
	
			InputStream in = proxyTunnel.getInputStream();
			// Reads until two newlines follow each other; carriage returns are skipped and do not
			// break the run. This consumes the whole reply header, so the caller's first read gets
			// tunnelled data.
			while (newlinesSeen < 2)
			{
				int i = in.read();
				if (i < 0)
				{
					reply.close();
					throw new IOException("Unexpected EOF from proxy");
				}
				if (i == '\n')
				{
					// Bytes after the first newline are still read but not stored, so only the
					// status line ends up in replyStr.
					headerDone = true;
					++newlinesSeen;
				}
				else if (i != '\r')
				{
					newlinesSeen = 0;
					if (!headerDone && replyLen <= reply.length())
					{
						replyLen++;
						reply.append((byte)i);
					}
				}
			}
			byte[] replyBytes = reply.toBytes();
			reply.close();
	
			try
			{
				replyStr = new String(replyBytes, 0, replyBytes.length, "ASCII7");
			}
			catch (UnsupportedEncodingException ignored)
			{
				replyStr = new String(replyBytes, 0, replyBytes.length);
			}
	
			// Most proxies return http/1.? 
			if (replyStr.toLowerCase().indexOf("200 connection established") == -1)
			{
				log.debug("Proxy connection failed: " + replyStr);
				throw new UnknownHostException("Unable to tunnel proxy through " + proxyInfo + ".  Proxy returns \"" + replyStr + "\"");
			}
		}
		catch (IOException e)
		{
			proxyTunnel.close();
			throw e;
		}
		finally
		{
			log.decreaseHierarchyLevel(logInfo);
		}

		// tunneling Successful
		log.debug("Proxy connection: "+replyStr);
		
		return proxyTunnel;
	}
	
	/**
	 * Sets the proxy system environment values, if not already defined.
	 * @param proxy the proxy
	 */
	private static void setProxyEnvironment(Proxy proxy)
	{
		int port;
		String host;
		SocketAddress address = proxy.address();
        if ((address != null) && (address instanceof InetSocketAddress))
        {
            host = ((InetSocketAddress)address).getHostName();
            port = ((InetSocketAddress)address).getPort();
        }
        else
        {
            host = proxy.toString();
            port = -1;
        }
        
        // Properties are written only for a proxy, not for a DIRECT connection.
        if (!Proxy.NO_PROXY.type().equals(proxy.type()))
        {
        	String protocol = proxy.type().toString().toLowerCase();
        	if (!"direct".equals(protocol))
        	{
        		setProxyEnvironment(protocol, host, port);
        	}
        }
	}
	
	/**
	 * Sets the proxy system environment values, if not already defined.
	 * @param protocol the protocol
	 * @param host the host
	 * @param port the port
	 */
	private static void setProxyEnvironment(String protocol, String host, int port)
	{
		String prefix = "";
		// A null protocol gives the empty prefix, so the keys become ".proxyHost" and so on.
		if (protocol != null)
		{
			prefix = protocol;
		}
		
		StringBuffer buffer = new StringBuffer();
		Properties props = System.getProperties();
		// Each key is set only if it is absent, so existing settings are never overwritten. Both
		// the "prot.proxyHost" and the "protProxyHost" spellings are filled in.
		if (!props.containsKey(prefix+".proxySet"))
		{
			props.put(prefix+".proxySet", "true");
			buffer.append(prefix+".proxySet : true");
		}
		if (!props.containsKey(prefix+".proxyHost"))
		{
			if (buffer.length() > 0)
			{
				buffer.append("\n    ");
			}
			buffer.append(prefix+".proxyHost: "+host);
			props.put(prefix+".proxyHost", ""+host);
		}
		if (!props.containsKey(prefix+".proxyPort"))
		{
			if (buffer.length() > 0)
			{
				buffer.append("\n    ");
			}
			buffer.append(prefix+".proxyPort: "+port);
			// A port of -1 is stored as the text "-1".
			props.put(prefix+".proxyPort", ""+port);
		}
		if (!props.containsKey(prefix+"ProxySet"))
		{
			if (buffer.length() > 0)
			{
				buffer.append("\n    ");
			}
			props.put(prefix+"ProxySet", "true");
			buffer.append(prefix+"ProxySet : true");
		}
		if (!props.containsKey(prefix+"ProxyHost"))
		{
			if (buffer.length() > 0)
			{
				buffer.append("\n    ");
			}
			buffer.append(prefix+"ProxyHost: "+host);
			props.put(prefix+"ProxyHost", ""+host);
		}
		if (!props.containsKey(prefix+"ProxyPort"))
		{
			if (buffer.length() > 0)
			{
				buffer.append("\n    ");
			}
			buffer.append(prefix+"ProxyPort: "+port);
			props.put(prefix+"ProxyPort", ""+port);
		}
		
		if (buffer.length() > 0)
		{
			log.debug("Add proxy settings in environtment: \n    "+buffer);
		}
	}
}
