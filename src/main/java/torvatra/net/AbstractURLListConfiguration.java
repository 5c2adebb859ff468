package torvatra.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * The base of the server url lists. The urls come from properties under the key of the subclass:
 * the key itself, or the key followed by "." and an order number (e.g. server.url.1,
 * server.url.5, server.url.10 in this order).
 */
public abstract class AbstractURLListConfiguration implements Serializable, Cloneable
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** The trace id. */
	private static final long serialVersionUID = 1L;

	/** The time to wait for a server to answer, in milliseconds. */
	private static final int CONNECT_TIMEOUT = 2000;

	/** The logger. */
	private static final Logger log = Logger.getLogger(AbstractURLListConfiguration.class);

	/** The server urls. */
	protected List<URL> serverList;

	/** The number of failed accesses till a server will be disabled. */
	protected int numberOfFailedAccess;

	/** The log information. */
	private LogInformation logInfo;

	/**
	 * The constructor of an empty list.
	 * 
	 * @param logInfo the log information
	 */
	protected AbstractURLListConfiguration(LogInformation logInfo)
	{
		this.logInfo = logInfo;
		this.serverList = initList();
	}

	/**
	 * The constructor of a list read from properties. A server url that is not available is
	 * logged and left out.
	 * 
	 * @param logInfo the log information
	 * @param prop the properties with the server urls
	 * @param numberOfFailedAccess the number of failed accesses till a server will be disabled
	 */
	protected AbstractURLListConfiguration(LogInformation logInfo, Properties prop, int numberOfFailedAccess)
	{
		this(logInfo);
		this.numberOfFailedAccess = numberOfFailedAccess;
		String key = getKey();
		Map<Long, String> urls = new TreeMap<Long, String>();
		for (String name : prop.stringPropertyNames())
		{
			if (name.equals(key))
			{
				urls.put(Long.MIN_VALUE, prop.getProperty(name));
			}
			else if (name.startsWith(key + ".") && name.substring(key.length() + 1).matches("\\d+"))
			{
				urls.put(Long.valueOf(name.substring(key.length() + 1)), prop.getProperty(name));
			}
		}
		for (String url : urls.values())
		{
			try
			{
				addServerURL(new URL(url.trim()));
			}
			catch (IOException e)
			{
				log.warn(logInfo, "The url '" + url + "' is left out: " + e);
			}
		}
	}

	/**
	 * Gets the log information.
	 * 
	 * @return the log information
	 */
	public LogInformation getLogInformation()
	{
		return logInfo;
	}

	/**
	 * Adds a server url once it answers.
	 * 
	 * @param serverURL the url
	 * @throws IOException if the server does not answer
	 */
	public synchronized void addServerURL(URL serverURL) throws IOException
	{
		testURL(serverURL);
		serverList.add(serverURL);
	}

	/**
	 * Creates an empty list that may be used by several threads.
	 * 
	 * @return the list
	 */
	protected List<URL> initList()
	{
		return Collections.synchronizedList(new ArrayList<URL>());
	}

	/**
	 * Tests if the server of a url answers: a connection is made to its host and port.
	 * 
	 * @param url the url
	 * @throws IOException if no connection can be made
	 */
	protected void testURL(URL url) throws IOException
	{
		int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
		}
	}

	/**
	 * Formats a list of urls with a title.
	 * 
	 * @param title the title
	 * @param list the urls
	 * @return the text
	 */
	protected String toString(String title, List<URL> list)
	{
		return title + " " + list;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return toString("url's:", serverList);
	}

	/**
	 * Clones this object; the clone has its own list of the same urls.
	 * 
	 * @return the clone
	 */
	public AbstractURLListConfiguration clone()
	{
		try
		{
			AbstractURLListConfiguration obj = (AbstractURLListConfiguration)super.clone();
			obj.serverList = initList();
			obj.serverList.addAll(serverList);
			return obj;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage(), e);
		}
	}

	/**
	 * Gets the key of the server urls in the properties.
	 * 
	 * @return the key
	 */
	protected abstract String getKey();
}
