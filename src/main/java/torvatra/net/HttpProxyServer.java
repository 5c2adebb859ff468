package torvatra.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.net.ssl.SSLManager;
import torvatra.util.ByteArray;

/**
 * Class for sending GET or POST request to the HTTPS protocol.
 * 
 * <p>
 * Example (using camel case request stile):<br/>
 * 
 * <pre>
 * public String connect(String server, String srcText, String userID, String password)
 * {
 *   String session;
 *   HttpProxyServer client;
 * 
 *   try
 *   {
 *     client = new HttpProxyServer(server, getLogInformation());
 * 
 *     // connect GET parameter
 *     String targetLang = &quot;German&quot;;
 *     if (targetLang != null &amp;&amp; &quot;German&quot;.equals(targetLang))
 *     {
 *       targetLang = &quot;de_DE&quot;;
 *     }
 *     if (getLogInformation() != null)
 *     {
 *       targetLang += &quot;_&quot; + getLogInformation().getVerbalLocale();
 *     }
 * 
 *     HttpGetRequest getRqst = new HttpGetRequest(&quot;&quot;);
 *     getRqst.addParam(&quot;USERNAME&quot;, userID);
 *     getRqst.addParam(&quot;PASSWORD&quot;, password);
 *     getRqst.addParam(&quot;TARGETLANGUAGE&quot;, targetLang);
 *     getRqst.addParam(&quot;MODE&quot;, &quot;STANDARD&quot;);
 * 
 *     HttpResponse response = client.send(getRqst);
 * 
 *     if (response.getStatus() == HttpURLConnection.HTTP_OK)
 *     {
 *       Object o = response.getResponse();
 *       if (o instanceof String)
 *       {
 *         String s = &quot;&quot;;
 * 
 *         StringTokenizer tokenizer = new StringTokenizer((String)o, &quot;&amp;&quot;);
 *         String token = &quot;&quot;;
 *         while (tokenizer.hasMoreTokens())
 *         {
 *           token = tokenizer.nextToken();
 *           if (token.indexOf(&quot;SESSIONID=&quot;) != -1)
 *           {
 *             int ind = token.indexOf(&quot;=&quot;);
 *             s = token.substring(ind + 1);
 *           }
 * 
 *         }
 *         session = s;
 *       }
 *     }
 *   }
 *   catch (CommunicationAccessException ex)
 *   {
 *     throw new CommunicationAccessException(&quot;Unable to connect to export server: &quot; + server + &quot;; &quot; + ex);
 *   }
 *   catch (CommunicationException ex)
 *   {
 *     throw new CommunicationException(&quot;Unable to connect to export server: &quot; + server + &quot;; &quot; + ex);
 *   }
 *   return session;
 * }
 * 
 * </pre>
 * 
 * <p>
 * Example (using others request stile):<br/>
 * 
 * <pre>
 * public void sendRequest(String server, String id, String password)
 * {
 *   try
 *   {
 *     HttpProxyServer xmlClient = new HttpProxyServer(server, getLogInformation());
 * 
 *     PostRequest post = new PostRequest();
 *     post.addParam(&quot;REQUEST&quot;, &quot;PUT&quot;);
 *     post.addParam(&quot;SESSIONID&quot;, request.getSessionid());
 *     post.addParam(&quot;XMLDATA&quot;, getXmlText(request));
 *     post.addParam(&quot;TRADOSSESSIONID&quot;, id);
 * 
 *     HttpResponse result = xmlClient.send(post);
 * 
 *     if (result.getStatus() == HttpURLConnection.HTTP_OK)
 *     {
 *       // do something
 *     }
 * 
 *   }
 *   catch (CommunicationAccessException ex)
 *   {
 *     throw new CommunicationException(&quot;Unable to send an xml string to export server: &quot; + server + &quot;; SessionID: [&quot;
 *                                      + request.getSessionid() + &quot;] &quot; + &quot;; exception occured: &quot; + ex);
 *   }
 *   catch (CommunicationException ex)
 *   {
 *     throw new CommunicationException(&quot;Unable to send an xml string to export server: &quot; + server + &quot;; SessionID: [&quot;
 *                                      + request.getSessionid() + &quot;] &quot; + &quot;; exception occured: &quot; + ex);
 *   }
 * }
 * </pre>
 * 
 * 
 */
public class HttpProxyServer implements Serializable
{
  /** The serial version UID */
  private static final long serialVersionUID = 4050760473030965300L;

  /** Revision */
  public static final String VERSION = "$Revision: 1.20 $";

  /** The LOGGER object. */
  private static transient Logger log = Logger.getLogger(HttpProxyServer.class);

  /** The proxy connection object. */
  private HttpsProxyConnection proxyConnection;

  /** Allow permanent redirects. Defaults to true. */
  private boolean allowRedirect;

  /**
   * Redirect counter. If thr counter is larger then 3, only an exception is raius. Use this counter to avoid an infinte loop when to often redirects are found.
   */
  private int redirectCounter;

  // register the own URL stream handler factory (it can only be set once per VM)
  static
  {
    try
    {
      // The JVM accepts a factory only once. A second call, from here or from other code, throws
      // an Error, which is logged and leaves the existing factory in place.
      URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
    }
    catch (Error e)
    {
      BootstrapLog.log(HttpProxyServer.class, Level.WARN, "java.net.URL.setURLStreamHandlerFactory is already set!");
    }
  }

  /**
   * Constrcutor.
   * 
   * @param url
   * @throws UnknownHostException
   */
  public HttpProxyServer(URL url) throws UnknownHostException
  {
    this(url, null, null);
  }

  /**
   * Constrcutor.
   * 
   * @param url
   * @param logInfo the log info
   * @throws UnknownHostException
   */
  public HttpProxyServer(URL url, LogInformation logInfo) throws UnknownHostException
  {
    this(url, logInfo, null);
  }

  /**
   * Constrcutor.
   * 
   * @param url
   * @param logInfo the log info
   * @param sslManager the ssl manager object
   * @throws UnknownHostException
   */
  public HttpProxyServer(URL url, LogInformation logInfo, SSLManager sslManager) throws UnknownHostException
  {
    init(url, logInfo, sslManager);
  }

  /**
   * Returns the current used log information.
   * 
   * @return the log info
   */
  public LogInformation getLogInformation()
  {
    return proxyConnection.getLogInformation();
  }

  /**
   * Sets the log information.
   * 
   * @param logInfo the log information
   */
  public void setLogInformation(LogInformation logInfo)
  {
    proxyConnection.setLogInformation(logInfo);
  }

  /**
   * Returns the URL.
   * 
   * @return the url
   */
  public URL getURL()
  {
    return proxyConnection.getURL();
  }

  /**
   * Do we use a proxy connection?
   * 
   * @return true when using, otherwise false
   */
  public boolean usingProxy()
  {
    return proxyConnection.usingProxy();
  }

  /**
   * Set if we are using a proxy server.
   * 
   * @param usingProxy true to use the proxy server, otherwise false
   */
  public void setUsingProxy(boolean usingProxy)
  {
    proxyConnection.setUsingProxy(usingProxy);
  }

  /**
   * Gets the SSLManager.
   * 
   * @return the manager object (or null)
   */
  public SSLManager getSSLManager()
  {
    return proxyConnection.getSSLManager();
  }

  /**
   * Sets the SSLManager.
   * 
   * <p>
   * This setter allows to modiefy the current object after the object is initialized.
   * 
   * @param sslManager the sslManager to set
   */
  public void setSSLManager(SSLManager sslManager)
  {
    proxyConnection.setSSLManager(sslManager);
  }

  /**
   * Returns the socket timeout value.
   * 
   * @return time in ms
   */
  public int getSocketTimeout()
  {
    return proxyConnection.getSocketTimeout();
  }

  /**
   * Set the max socket timeout value in ms (a value of zero is interpreted as a infinite timeout).
   * 
   * @param socketTimeout the socket timeout
   */
  public void setSocketTimeout(int socketTimeout)
  {
    proxyConnection.setSocketTimeout(socketTimeout);
  }

  /**
   * Set whether or not the returned data should be compressed.
   * 
   * @param b true if compressed, otherwise false
   */
  public void setCompressed(boolean b)
  {
    proxyConnection.setCompressed(b);
  }

  /**
   * Return whether or not the returned data is compressed.
   */
  public boolean isCompressed()
  {
    return proxyConnection.isCompressed();
  }

  /**
   * Allow permanent redirects.
   * 
   * @return true if permanent redirects are allowed, otherwise false
   */
  public boolean allowRedirect()
  {
    return allowRedirect;
  }

  /**
   * Allow permanent redirects.
   * 
   * @param redirects true if permanent redirects are allowed, otherwise false
   */
  public void allowRedirect(boolean redirects)
  {
    this.allowRedirect = redirects;
    // Changing the flag also restarts the redirect count.
    redirectCounter = 0;
  }

  /**
   * Returns all header fields.
   * 
   * @see java.net.HttpURLConnection#getHeaderFields()
   */
  public Map<String, List<String>> getHeaderFields()
  {
    if (proxyConnection != null)
    {
      return proxyConnection.getHeaderFields();
    }
    return null;
  }

  /**
   * Returns a specific header field.
   * 
   * @see java.net.HttpURLConnection#getHeaderField(String)
   */
  public String getHeaderField(String key)
  {
    if (proxyConnection != null)
    {
      return proxyConnection.getHeaderField(key);
    }
    return null;
  }

  /**
   * Returns the internal used {@link CookieManager}.
   * 
   * @return the cookie manager object
   */
  public CookieManager getCookieManager()
  {
    if (proxyConnection != null)
    {
      return proxyConnection.getCookieManager();
    }
    return null;
  }

  /**
   * Replace the internal used {@link CookieManager}.
   * 
   * @param cookieManager the cookie manager object (if the value is null, the original object was not replaced)
   */
  public void setCookieManager(CookieManager cookieManager)
  {
    if (proxyConnection != null && cookieManager != null)
    {
      proxyConnection.setCookieManager(cookieManager);
    }
  }

  /** Disconnect a connection. */
  public void disconnect()
  {
    if (proxyConnection != null)
    {
      proxyConnection.disconnect();
    }
  }

  /**
   * Sending a http request.
   * 
   * @param request GET or POST request
   * @return the server answere
   * @throws CommunicationException
   * @throws CommunicationAccessException
   */
  public HttpResponse send(HttpRequest request) throws CommunicationException, CommunicationAccessException
  {
    return send(request, getLogInformation());
  }

  /**
   * Sending a http request.
   * 
   * @param request GET or POST request
   * @param info the log info
   * @return the server answere
   * @throws CommunicationException
   * @throws CommunicationAccessException
   */
  public HttpResponse send(HttpRequest request, LogInformation info) throws CommunicationException, CommunicationAccessException
  {
    checkParameter(request, "Invalid request object");
    checkParameter(request.getRequest(), "Invalid request object");

    HttpResult httpResult;
    try
    {
      httpResult = sendToConnection(request, info);
    }
    finally
    {
      // The count is reset after the call, however it ends, not before, because the redirect
      // recursion inside sendToConnection relies on the count it builds up.
      redirectCounter = 0;
    }
    HttpResponse httpResponse = null;

    // A null response is an error, like any type other than String or ByteArray below.
    if (httpResult.getResponse() == null)
    {
      log.error(info, "Response is not available!");
      throw new CommunicationException("Response is not available!");
    }

    // The status is passed on unchecked: an error status with a non-empty body still returns a
    // response, while an empty body throws even with status 200.
    if (httpResult.getResponse() instanceof String)
    {
      if (((String)httpResult.getResponse()).length() == 0)
      {
        throw new CommunicationException("No content found in response!");
      }

      try
      {
        httpResponse = new SimpleHttpResponse(httpResult.getStatus(), (String)httpResult.getResponse());
      }
      catch (Exception e)
      {
        throw new CommunicationException(e.toString());
      }
    }
    else if (httpResult.getResponse() instanceof ByteArray)
    {
      if (((ByteArray)httpResult.getResponse()).length() == 0)
      {
        throw new CommunicationException("No content found in response!");
      }

      try
      {
        httpResponse = new BinaryHttpResponse(httpResult.getStatus(), (ByteArray)httpResult.getResponse());
      }
      catch (Exception e)
      {
        throw new CommunicationException(e.toString());
      }
    }
    else
    {
      log.error(info, "Response is not available!");
      throw new CommunicationException("Response is not available!");
    }

    return httpResponse;
  }

  /**
   * Init the data of this object
   * 
   * @param url the url to connect to
   * @param info the log information
   * @param sslManager the ssl manager
   * @throws UnknownHostException if the host name could not be resolved into an IP address.
   */
  protected void init(URL url, LogInformation info, SSLManager sslManager) throws UnknownHostException
  {
    // A null url throws IllegalArgumentException before anything is created.
    checkParameter(url, "Invalid url object");

    // the default redirect flag
    allowRedirect = true;

    // The connection exists before the lookup below. If the host cannot be resolved, getByName
    // throws UnknownHostException and the constructor fails.
    proxyConnection = new HttpsProxyConnection(url, info);
    if (sslManager != null)
    {
      proxyConnection.setSSLManager(sslManager);
    }

    InetAddress.getByName(url.getHost());
    // The host property holds the host name from the url, which name-based virtual hosts need.
    proxyConnection.setRequestProperty("host", url.getHost());

  }

  /**
   * Sends the request over the current connection.
   * 
   * @param req the http request
   * @param info the log info
   * @return the server answere
   * @throws CommunicationException
   * @throws CommunicationAccessException
   */
  protected HttpResult sendToConnection(HttpRequest req, LogInformation info) throws CommunicationException, CommunicationAccessException
  {
    // With a null connection or request nothing is sent, and a CommunicationException is thrown at
    // the end.
    if (proxyConnection != null && req != null)
    {
      Object response = null;
      java.net.HttpURLConnection connection;
      HttpResult httpResult = null;

      try
      {
        log.info(info, "Connecting to server '" + proxyConnection.getURL() + "'");

        // Request properties are applied before connecting and applied again once connected.
        addRequestProperties(req);

        // set host url if version is 1.1 !!!
        if ("1.1".equals(req.getProtocolVersion()))
        {
          // getURL() reads the current connection, so after a redirect this resolves the redirect
          // target's host. For other protocol versions, a connection created by a redirect gets no
          // host property from init, which set it on the earlier connection only.
          InetAddress.getByName(getURL().getHost());
          proxyConnection.setRequestProperty("host", getURL().getHost());
        }
        proxyConnection.setProtocolVersion(req.getProtocolVersion());
        proxyConnection.setLogInformation(info);
        proxyConnection.setRequestMethod(req.getRequestMethod());

        // connect
        if (req.getParameter() != null && req.getParameter().length() > 0)
        {
          proxyConnection.connect(req.getParameter());
        }
        else
        {
          proxyConnection.connect();
        }

        // set request parameters
        Properties prop = req.getRequestProperties();
        if (prop != null)
        {
          if (log.isDebugEnabled())
          {
            log.debug(info, "Setting request parameters...");
          }
          Enumeration e = prop.keys();
          while (e.hasMoreElements())
          {
            String key = (String)e.nextElement();
            proxyConnection.setRequestProperty(key, prop.getProperty(key));
          }
        }

        if (log.isDebugEnabled())
        {
          log.debug(info, "HTTP request:\n" + req.getAnonymousRequest());
        }
        log.info(info, "HTTP request sent");

        // send data
        response = proxyConnection.send(req.getRequest());
        connection = proxyConnection.getConnection();

        if (connection != null)
        {
          // The status comes from the underlying HttpURLConnection and is read after the request
          // was sent.
          int responseCode = connection.getResponseCode();
          httpResult = new HttpResult(responseCode, response);

          // it is a redirect code ?
          if (responseCode >= java.net.HttpURLConnection.HTTP_MOVED_PERM && responseCode <= java.net.HttpURLConnection.HTTP_SEE_OTHER)
          {
            // Codes 301 to 303 take the redirect path. 301, 302 and 303 are followed, while 304,
            // 307 and 308 are returned as ordinary results.
            return redirect(responseCode, req, connection, httpResult, info);
          }

        }
        else
        {
          log.warn(info, "No response code found!");
          // Without a connection object the status is -1, which send passes on unchanged.
          httpResult = new HttpResult(-1, response);
        }

        log.info(info, "HTTP response received");
        if (log.isDebugEnabled())
        {
          if (response instanceof ByteArray)
          {
            log.debug(info, "HTTP response: binary response (" + ((ByteArray)response).length() + " bytes).");
          }
          else
          {
            log.debug(info, "HTTP response:\n" + response);
          }
        }
      }
      catch (SocketTimeoutException e)
      {
        // produce more informative message in case of timout
        throw new CommunicationException("Communication error: the connection timed out (" + proxyConnection.getSocketTimeout() + " ms)");
      }
      catch (CommunicationAccessException e)
      {
        // don't print out anything
        throw e;
      }
      catch (Exception e)
      {
        // Any other failure, including an IOException from connect or send, becomes a
        // CommunicationAccessException carrying only e.toString(). Timeouts must stay caught first
        // because SocketTimeoutException is itself an IOException.
        log.error(info, "Communication error!", e);
        throw new CommunicationAccessException("Communication error: " + e.toString());
      }
      return httpResult;
    }
    throw new CommunicationException("Can not connect because ProxyConnection is null!");
  }

  /**
   * Redirects a http request.
   * 
   * @param responseCode the http response code
   * @param req the request data
   * @param connection the connection object
   * @param result the http result
   * @param info the log infor
   * @return the redirected result
   * @throws CommunicationException if connection error occurs
   * @throws CommunicationAccessException if redirect error occurs
   */
  private HttpResult redirect(int responseCode, HttpRequest req, java.net.HttpURLConnection connection, HttpResult result, LogInformation info)
          throws CommunicationException, CommunicationAccessException
  {
    String location = connection.getHeaderField("location");

    // redirectCounter is raised before each follow, so four redirects are followed (count 1 to 4)
    // and the fifth redirect response throws.
    if (redirectCounter > 3)
    {
      String msg = "Tried " + redirectCounter + ". times to redirect to: " + location + " (response code:" + responseCode + "), give up!";
      throw new CommunicationAccessException(msg);
    }
    else if (location != null && location.equalsIgnoreCase(getURL().toString()))
    {
      // A Location equal to the current URL, ignoring case, is not followed, and the 3xx result
      // itself goes back to send.
      log.debug(getLogInformation(), "Can not redirect, because location is the same address: " + location);
      return result;
    }
    else if (allowRedirect() && location != null && location.length() > 0)
    {
      redirectCounter++;

      // if a redirect request was made, we have to remove the parameters from
      // the old request from the new location!
      String requestParameter = req.getParameter();
      if (requestParameter != null && requestParameter.length() > 0)
      {
        if (location.endsWith(requestParameter))
        {
          location = location.substring(0, location.length() - requestParameter.length());
        }
        if (location.endsWith("?"))
        {
          location = location.substring(0, location.length() - 1);
        }
      }

      log.info(getLogInformation(), "Server sends a redirect (" + redirectCounter + ". time) to: [" + location + "]");

      String response = "";
      try
      {
        // The status message is fetched only for the debug log; an IOException leaves it empty.
        response = connection.getResponseMessage();
      }
      catch (IOException ex)
      {
        // Ignore !
      }
      log.debug(getLogInformation(), "Server response: [" + response + "]");

      URL redirectURL = null;
      try
      {
        // A relative Location such as '/other' is resolved against the current URL.
        redirectURL = new URL(getURL(), location);
        // Only redirects with the same scheme, host and port are followed. For example, a redirect
        // from http to https on the same host is refused.
        if (!isSameOrigin(getURL(), redirectURL))
        {
          String msg = "Redirects to another origin are not followed: " + location + " (response code:" + responseCode + ")!";
          throw new CommunicationAccessException(msg);
        }
        // The replacement is kept after this call, so getURL() and later sends use the redirect
        // target. Values set through this class's setters (timeout, SSL manager, cookie manager,
        // proxy use, compression) go on from the previous connection object.
        HttpsProxyConnection previous = proxyConnection;
        proxyConnection = new HttpsProxyConnection(redirectURL, info);
        proxyConnection.setSSLManager(previous.getSSLManager());
        proxyConnection.setCookieManager(previous.getCookieManager());
        proxyConnection.setSocketTimeout(previous.getSocketTimeout());
        proxyConnection.setUsingProxy(previous.usingProxy());
        proxyConnection.setCompressed(previous.isCompressed());
        // The recursion carries req and the current redirectCounter into the next attempt.
        return sendToConnection(req, info);
      }
      catch (MalformedURLException e)
      {
        throw new CommunicationAccessException("Could not redirect to url [" + location + "] !");
      }
    }
    else
    {
      // Also reached when redirects are allowed but the Location header is missing or empty.
      String msg = "Redirects are not allowed but redirect found to: " + location + " (response code:" + responseCode + ")!";
      throw new CommunicationAccessException(msg);
    }
  }

  /**
   * Checks if both urls use the same scheme, host and port.
   * 
   * @param current the current url
   * @param target the target url
   * @return true if scheme, host and port are equal, otherwise false
   */
  private boolean isSameOrigin(URL current, URL target)
  {
    // Missing data on either side counts as a different origin.
    if (current == null || target == null || current.getProtocol() == null || current.getHost() == null)
    {
      return false;
    }
    int currentPort = (current.getPort() == -1) ? current.getDefaultPort() : current.getPort();
    int targetPort = (target.getPort() == -1) ? target.getDefaultPort() : target.getPort();
    return current.getProtocol().equalsIgnoreCase(target.getProtocol()) && current.getHost().equalsIgnoreCase(target.getHost())
           && currentPort == targetPort;
  }

  /**
   * Checks the given parameter. If it is null throws an IllegalArgumentException.
   * 
   * @param obj the object
   * @param message the message
   * @throws IllegalArgumentException if obj is null
   */
  protected void checkParameter(Object obj, String message)
  {
    if (obj == null)
    {
      // The message is logged before the exception is thrown.
      log.warn(message);
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Add all request properties from the request.
   * 
   * @param req the http request
   */
  private void addRequestProperties(HttpRequest req)
  {
    Properties requestProperties = req.getRequestProperties();
    if (requestProperties != null)
    {
      for (Iterator it = requestProperties.keySet().iterator(); it.hasNext();)
      {
        String key = (String)it.next();
        String value = (String)requestProperties.get(key);
        proxyConnection.setRequestProperty(key, value);
      }
    }
  }

  /**
   * Internal holder object.
   * 
   * 
   */
  class HttpResult
  {
    private int status;

    private Object response;

    /**
     * The status is -1 when no connection was available to read a code from.
     */
    HttpResult(int status, Object response)
    {
      this.status = status;
      this.response = response;
    }

    public int getStatus()
    {
      return status;
    }

    public Object getResponse()
    {
      return response;
    }
  }
}
