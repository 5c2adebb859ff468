package torvatra.net;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URL;

/**
 * A cookie, read from the value of a Set-Cookie header.
 */
public class Cookie implements Serializable
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** The trace id. */
	private static final long serialVersionUID = 1L;

	/** The name. */
	private final String name;

	/** The value. */
	private final String value;

	/** The domain. */
	private final String domain;

	/** The path. */
	private final String path;

	/**
	 * Reads a cookie.
	 * 
	 * @param url the url that set the cookie
	 * @param setCookieValue the value of the Set-Cookie header
	 * @throws IllegalArgumentException if the value holds no cookie
	 */
	public Cookie(URL url, String setCookieValue)
	{
		HttpCookie cookie = HttpCookie.parse(setCookieValue).get(0);
		this.name = cookie.getName();
		this.value = cookie.getValue();
		this.domain = cookie.getDomain() != null ? cookie.getDomain() : url.getHost();
		this.path = cookie.getPath() != null ? cookie.getPath() : "/";
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Gets the domain: the one given, or the host of the url that set the cookie.
	 * 
	 * @return the domain
	 */
	public String getDomain()
	{
		return domain;
	}

	/**
	 * Gets the path: the one given, or "/".
	 * 
	 * @return the path
	 */
	public String getPath()
	{
		return path;
	}
}
