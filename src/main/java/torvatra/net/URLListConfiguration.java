package torvatra.net;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import torvatra.logger.LogInformation;

/**
 * The url list for multiserver accesses.<br>
 *  
 * @version $Revision: 1.10 $
 */
public class URLListConfiguration extends AbstractURLListConfiguration
{
	// === static constants =====
	
	/** The trace id. */
	private static final long serialVersionUID = 3258409517296660530L;

	/** The current version. */
	public static final String VERSION = "$Revision: 1.10 $";
	
	// === members =====

	/** The position counter. */
	protected int position = 0;
	
	// === constructor =====
			
	/** 
	 * The constructor.
	 * @param logInfo the log information
	 */
	public URLListConfiguration(LogInformation logInfo)
	{
		super(logInfo);
	}

	/** 
	 * The constructor.
	 * @param prop The properties for server url list. 
	 * @param numberOfFailedAccess The number of failed accesses till a server will be disabled.
	 */
	public URLListConfiguration(Properties prop, int numberOfFailedAccess)
	{
		super(null, prop, numberOfFailedAccess);
	}

	/** 
	 * The constructor.
	 * @param logInfo the log information (parent)
	 * @param prop The properties for server url list. 
	 * @param numberOfFailedAccess The number of failed accesses till a server will be disabled.
	 */
	public URLListConfiguration(LogInformation logInfo, Properties prop, int numberOfFailedAccess)
	{
		super(logInfo, prop, numberOfFailedAccess);
	}

	// === methods =====
	
	/**
	 * Gets a new URL for a connection.
	 * @return the next URL, which is availabe for a new connection.
	 * @throws UnknownHostException if no server is available.
	 */
	public synchronized URL getAvailableServerURL() throws UnknownHostException
	{
		if (serverList == null)
		{
			throw new UnknownHostException("No server url found!");
		}
		if (serverList.isEmpty())
		{
			// no server found
			throw new UnknownHostException("No server url found!");
		}

		URL url = null;
		// With a single server the position counter is not advanced.
		if (serverList.size() == 1)
		{
			url = serverList.get(0);
		}
		else if (serverList.size() > 1)
		{
			// Round robin: each call under this object's lock takes the next index modulo the
			// current size. Adding or removing servers shifts which one comes next.
			url = serverList.get(position%serverList.size());
			position++;
		}

		return url;
	}

	/**
	 * Clones this object.
	 * @return the new cloned object
	 */
	public URLListConfiguration clone()
	{
		URLListConfiguration obj = (URLListConfiguration)super.clone();
		// The clone carries on the rotation from the same position as this object.
		obj.position = position;
		
		return obj;
	}

	/**
	 * Gets the key for the server url list.
	 * @return the key for the server url list
	 */
	protected String getKey()
	{
		// Property key under which the server URL list is looked up.
		return "server.url";
	}

}
