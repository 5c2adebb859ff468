package torvatra.net;

import java.net.URLStreamHandler;
import java.util.Hashtable;

/**
 * The default URL stream handler factorie.
 * @version $Revision: 1.7 $
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory
{
	// === static constants =====

	/** The current version. */
	public static final String VERSION = "$Revision: 1.7 $";

	// === static initialisation =====

	static
	{
		// The http and https handlers reach the JDK's own handlers through URLs that they make
		// when they are loaded: load them now, before an instance of this factory is installed.
		new HttpsURLStreamHandler();
	}

	// === members =====

	/** The registered handlers by protocol. */
	private Hashtable<String, URLStreamHandler> handlers = new Hashtable<String, URLStreamHandler>();

	// === methods =====

	/**
	 * Sets a URL protocol handler for a given protocol.
	 * 
	 * @param protocol the protocol
	 * @param handler the protocol handler
	 */
	public void setStreamHandler(String protocol, URLStreamHandler handler)
	{
		handlers.put(protocol, handler);
	}
	
	/**
	 * Creates the URL stream handler for the given protocol.
	 * 
	 * @param protocol the protocol to support
	 * @return the protocol handler
	 */
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		URLStreamHandler handler = null;
		
		// Handlers registered through setStreamHandler() take precedence over the built-in http
		// and https handlers. Protocol names must match exactly, including case.
		if (handlers.containsKey(protocol))
		{
			handler =  handlers.get(protocol);
		}
		// check the protocol
		else if (protocol.equals("http"))
		{
			handler = new HttpURLStreamHandler();
		}
		else if (protocol.equals("https"))
		{
			handler = new HttpsURLStreamHandler();
			
		}
		
		// Null for any other protocol, which by the java.net contract leaves the protocol to the
		// default handlers.
		return handler;
	}

}
