package torvatra.net;

import java.util.Properties;

/** Interface to the HttpGetRequest and HttpPostrequest. */
public interface HttpRequest
{
  /** The default HTTP GET method. */
  public final static String GET_METHOD = "GET";

  /** The default HTTP POST method. */
  public final static String POST_METHOD = "POST";

  /**
   * Returns the data to send to the server.
   * 
   * @return the request data
   */
  public String getRequest();

  /**
   * Are the data should be hidden when logging the data?
   * 
   * @return true if this data should be hidden, otherwise false
   */
  public boolean isAnonymousLogging();

  /**
   * Returns the data to send to the server. This method can remove sensitive data from the logging information.
   * 
   * @return the request data
   */
  public String getAnonymousRequest();

  /**
   * Add some properties to the internal request map.
   * 
   * @param name the property name
   * @param value the property value
   */
  public void addRequestProperties(String name, String value);

  /**
   * Add some basic authentication information.
   * 
   * @param user the user name
   * @param passwd the user password
   */
  public void addBasicAuthenticationInformation(String user, String passwd);

  /**
   * Get the properties to send to the server.
   * 
   * @return the request properties
   */
  public Properties getRequestProperties();

  /**
   * Returns the internal used request method.
   * 
   * @return the request method
   */
  public String getRequestMethod();

  /**
   * Sets the request method.
   * 
   * @param requestMethod the request method
   */
  public void setRequestMethod(String requestMethod);

  /**
   * Return the additiona request parameter.
   * 
   * @return the parameter, null if there are no parameters
   */
  public String getParameter();

  /**
   * Sets the request parameter to submit to the server.
   * 
   * @param parameter the parameter to set
   */
  public void setParameter(String parameter);

  /**
   * Gets the http protocol version.
   * 
   * @return the version (e.g. "1.0" or "1.1")
   */
  public String getProtocolVersion();

  /**
   * Sets the protocol version to set.
   * 
   * @param protocolVersion the version (e.g. "1.0" or "1.1")
   */
  public void setProtocolVersion(String protocolVersion);
}
