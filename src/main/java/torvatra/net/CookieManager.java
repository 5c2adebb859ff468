package torvatra.net;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Manages cookies.
 */
public class CookieManager implements Serializable
{

  /**
   * Fixed so that serialized instances stay readable while the class shape is unchanged.
   */
  private static final long serialVersionUID = 3833460700071606583L;

  /** The version of this class. */
  public static final String VERSION = "$Revision: 1.0 $";

  /** the name of the HTTP cookie header. */
  public static final String COOKIE = "set-cookie";

  /** The logger for this class. */
  private static Logger log = Logger.getLogger(CookieManager.class);

  /** All stored cookies. */
  private Map<URL, Vector<Cookie>> theCookies;

  /** The log information. */
  private LogInformation logInfo;

  /**
   * Creates a new instance of CookieManager.
   */
  public CookieManager()
  {
    // create cookie container
    clear();
  }

  /**
   * Creates a new instance of CookieManager.
   */
  public CookieManager(LogInformation logInfo)
  {
    // create cookie container
    clear();

    this.logInfo = logInfo;
  }

  /**
   * Gets the log information.
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Sets the log information.
   * @param logInfo the log information
   */
  public void setLogInformation(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * Gets the cookies.
   * @return the cookies
   */
  public Map<URL, Vector<Cookie>> getCookies()
  {
    // Returns the live map, so changes made through it affect this manager until clear() swaps it
    // out.
    return this.theCookies;
  }

  /**
   * Adds a new cookie.
   * @param url the url where the cookie was found
   * @param theCookie the cookie
   */
  public void addCookie(URL url, String theCookie)
  {
    // create the cookie
    Cookie cookie = new Cookie(url, theCookie);

    // Get the current cookies of the given url's site
    URL site = siteOf(url);
    Vector<Cookie> cookies = theCookies.get(site);
    
    if (cookies == null) {
      cookies = new Vector<Cookie>();
    }
    
    // Check if the cookie alread exists
    int iMax = cookies.size();
    // A cookie with the same name, domain and path replaces the stored one, so the newest value
    // wins and each such triple appears at most once per URL.
    for (int i = 0; i < iMax; i++)
    {
      // Get the cookie
      Cookie cur = cookies.elementAt(i);

      // Check if it is the same cookie
      if (cookie.getName().equals(cur.getName()) && cookie.getDomain().equals(cur.getDomain()) && cookie.getPath().equals(cur.getPath()))
      {
        // Delete the old cookie
        cookies.removeElementAt(i);
        // At most one entry can match, so the loop stops here before the shifted indices matter.
        break;
      }
    }

    // Add the new cookie
    cookies.addElement(cookie);

    // Add the cookies into the map of cookies for all sites
    theCookies.put(site, cookies);
  }

  /**
   * Gets all cookies as parameterize arrays.
   * @return the parameterize arrays
   */
  public String[] getCookies(URL url)
  {
    // Gets the cookies of the given url's site; domain and path are checked below
    Vector<Cookie> cookies = theCookies.get(siteOf(url));
    
    if (cookies == null) {
      cookies = new Vector<Cookie>();
    }
    
    // Result
    Vector<String> resV = new Vector<String>();
    
    // Loop over all cookies
    int iMax = cookies.size();
    // A cookie applies when the URL host ends with its domain and the URL file, including any
    // query, starts with its path.
    for (int i = 0; i < iMax; i++)
    {
      // Get current cookie
      Cookie cur = cookies.elementAt(i);
      
      // Check if domain and path matches
      if (url.getHost().endsWith(cur.getDomain()) && url.getFile().startsWith(cur.getPath()))
      {
        // Add result parameters
        resV.addElement(cur.getName() + "=" + cur.getValue());
      }
    }
    
    // Check if exists anything
    if (resV.size() == 0)
    {
      // Callers get null rather than an empty array when no cookie applies.
      return null;
    }
    
    // Create restult
    String[] res = new String[resV.size()];
    resV.copyInto(res);

    // Finish
    return res;
  }

  /**
   * Sets the cookies in the given connection.
   * @param con the url connection
   */
  public void setConnectionCookies(URLConnection con)
  {
    if (con == null)
    {
      return;
    }

    URL url = con.getURL();
    String[] cookies = getCookies(url);

    if (cookies == null)
    {
      return;
    }

    StringBuffer cookie = new StringBuffer();
    
    for (int i = 0; i < cookies.length; i++)
    {
      if (cookie.length() > 0)
        cookie.append("; ");
      cookie.append(cookies[i]);
    }

    if (log.isDebugEnabled()) log.debug(getLogInformation(), "Adding cookie for url [" + url + "]: [" + cookie + "]");

    // Pairs are joined into one header, e.g. a=1 and b=2 give "a=1; b=2". Request properties can
    // only be set before the connection is opened.
    con.setRequestProperty("Cookie", cookie.toString());
  }

  /**
   * Gets the site of an url, the key its cookies are kept under: each page of a site gets them.
   * @param url the url
   * @return the url with the path "/"
   */
  private static URL siteOf(URL url)
  {
    try
    {
      return new URL(url, "/");
    }
    catch (MalformedURLException e)
    {
      return url;
    }
  }

  /**
   * Clear the cookie informations.
   */
  public void clear()
  {
    // Assigns a new map instead of emptying the old one, so a map returned earlier by getCookies()
    // keeps its contents.
    theCookies = new HashMap<URL, Vector<Cookie>>();
  }

  /**
   * Gets the cookies as string
   * @return the cookies as string
   */
  public String toString()
  {
    String cookies = "";
    Iterator<URL> it = theCookies.keySet().iterator();
    while(it.hasNext())
    {
      URL url = it.next();
      cookies += "\n" + url + ": " ;
      // Only cookies matching their own URL are listed, so a URL whose cookies all fail the match
      // shows just its key.
      String[] cook = getCookies(url);
      if (cook != null)
      {
        for (int i = 0; i < cook.length; i++)
        {
          if (i > 0)
          {
            cookies += ", ";
          }
          cookies += cook[i];
        }
        cookies += "\n";
      }
    }
    return cookies;
  }
}
