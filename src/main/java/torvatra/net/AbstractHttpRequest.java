package torvatra.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.Properties;

/**
 * The base of the HTTP requests: the request data, its properties (headers), method, parameter and
 * protocol version.
 */
public abstract class AbstractHttpRequest implements HttpRequest
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** The request data. */
	private String request;

	/** The request properties. */
	private final Properties requestProperties = new Properties();

	/** The request method. */
	private String requestMethod = GET_METHOD;

	/** The request parameter. */
	private String parameter;

	/** The protocol version. */
	private String protocolVersion = "1.1";

	/**
	 * Sets the data to send to the server.
	 * 
	 * @param request the request data
	 */
	protected void setRequest(String request)
	{
		this.request = request;
	}

	/**
	 * Creates the request text for the log: sensitive data can be hidden here. The default
	 * hides nothing.
	 * 
	 * @param req the request data
	 * @return the request data for the log
	 */
	protected String createAnonymousRequest(String req)
	{
		return req;
	}

	/**
	 * @see torvatra.net.HttpRequest#getRequest()
	 */
	public String getRequest()
	{
		return request;
	}

	/**
	 * The request is logged anonymously when its anonymous text differs from it.
	 * 
	 * @see torvatra.net.HttpRequest#isAnonymousLogging()
	 */
	public boolean isAnonymousLogging()
	{
		return !Objects.equals(request, getAnonymousRequest());
	}

	/**
	 * @see torvatra.net.HttpRequest#getAnonymousRequest()
	 */
	public String getAnonymousRequest()
	{
		return createAnonymousRequest(request);
	}

	/**
	 * @see torvatra.net.HttpRequest#addRequestProperties(java.lang.String, java.lang.String)
	 */
	public void addRequestProperties(String name, String value)
	{
		requestProperties.setProperty(name, value);
	}

	/**
	 * Adds the header "Authorization: Basic" with the user and password.
	 * 
	 * @see torvatra.net.HttpRequest#addBasicAuthenticationInformation(java.lang.String, java.lang.String)
	 */
	public void addBasicAuthenticationInformation(String user, String passwd)
	{
		addRequestProperties("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + passwd).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @see torvatra.net.HttpRequest#getRequestProperties()
	 */
	public Properties getRequestProperties()
	{
		return requestProperties;
	}

	/**
	 * @see torvatra.net.HttpRequest#getRequestMethod()
	 */
	public String getRequestMethod()
	{
		return requestMethod;
	}

	/**
	 * @see torvatra.net.HttpRequest#setRequestMethod(java.lang.String)
	 */
	public void setRequestMethod(String requestMethod)
	{
		this.requestMethod = requestMethod;
	}

	/**
	 * @see torvatra.net.HttpRequest#getParameter()
	 */
	public String getParameter()
	{
		return parameter;
	}

	/**
	 * @see torvatra.net.HttpRequest#setParameter(java.lang.String)
	 */
	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}

	/**
	 * @see torvatra.net.HttpRequest#getProtocolVersion()
	 */
	public String getProtocolVersion()
	{
		return protocolVersion;
	}

	/**
	 * @see torvatra.net.HttpRequest#setProtocolVersion(java.lang.String)
	 */
	public void setProtocolVersion(String protocolVersion)
	{
		this.protocolVersion = protocolVersion;
	}
}
