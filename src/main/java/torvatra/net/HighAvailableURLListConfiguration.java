package torvatra.net;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * HighAvailableURLListConfiguration uses a list of server url's. Each server url in the list is checked before used (result is cached).
 * 
 * If no connection to the server can be made the url is stored in an other list. A thread can check periodically the currently not available servers. If the
 * server is again available the url is added to the available url list.
 * 
 */
public class HighAvailableURLListConfiguration extends URLListConfiguration
{
  /** the serial version UID */
  private static final long serialVersionUID = 3258410621102733106L;

  /**
   * URL's which are currently not available.
   */
  protected List<URL> currentlyNotAvailableServers;

  /** Thread which test for availability of server */
  protected TestConnectionThread testConnections = null;

  /** Logger */
  static Logger log = Logger.getLogger(HighAvailableURLListConfiguration.class);

  /** Cleanup procesure handling. */
  long sleeptime;

  /** Cleanup procesure handling. */
  boolean isTestRunning;

  /**
   * Constructor
   * 
   * @param logInfo the log information
   * @param cleanupInterval the cleanup interval of this container in milliseconds (a value of zero disable the cleanup procedure)
   * @param daemon set to true to start the checking thread as a daemon, otherwise false (if false, the thread is funnig as user thread and the VM will not stop until the server is stopped)
   */
  public HighAvailableURLListConfiguration(LogInformation logInfo, long cleanupInterval, boolean daemon)
  {
    super(logInfo);
    sleeptime = cleanupInterval;
    isTestRunning = false;
    currentlyNotAvailableServers = initList();
    initThread(cleanupInterval, daemon);
  }

  /**
   * Constructor
   * 
   * @param prop the server url information. The key is the order number, the value the server url,
   *        e.g. key=10 value=http://sunsolve.sun.com key=1 value=http://sunsolve.sun.de key=5 value=http://webserver.example/docs
   *        will return first http://sunsolve.sun.de the http://webserver.example/docs then http://sunsolve.sun.com
   * @param numberOfFailedAccess the number of connectons which can be fail
   * @param cleanupInterval the cleanup interval of this container in milliseconds (a value of zero disable the cleanup procedure)
   * @param daemon set to true to start the checking thread as a daemon, otherwise false (if false, the thread is funnig as user thread and the VM will not stop until the server is stopped)
   */
  public HighAvailableURLListConfiguration(Properties prop, int numberOfFailedAccess, long cleanupInterval, boolean daemon)
  {
    super(null, prop, numberOfFailedAccess);
    sleeptime = cleanupInterval;
    isTestRunning = false;
    if (currentlyNotAvailableServers == null)
    {
      currentlyNotAvailableServers = initList();
    }
    initThread(cleanupInterval, daemon);
  }

  /**
   * Constructor
   * 
   * @param logInfo the log information
   * @param prop the server url information. The key is the order number, the value the server url,
   *        e.g. key=10 value=http://sunsolve.sun.com key=1 value=http://sunsolve.sun.de key=5 value=http://webserver.example/docs
   *        will return first http://sunsolve.sun.de the http://webserver.example/docs then http://sunsolve.sun.com
   * @param numberOfFailedAccess the number of connectons which can be fail
   * @param cleanupInterval the cleanup interval of this container in milliseconds (a value of zero disable the cleanup procedure)
   * @param daemon set to true to start the checking thread as a daemon, otherwise false (if false, the thread is funnig as user thread and the VM will not stop until the server is stopped)
   */
  public HighAvailableURLListConfiguration(LogInformation logInfo, Properties prop, int numberOfFailedAccess, long cleanupInterval, boolean daemon)
  {
    super(logInfo, prop, numberOfFailedAccess);
    sleeptime = cleanupInterval;
    isTestRunning = false;
    // The superclass constructor may already have passed URLs through the overridden addServerURL,
    // which creates and fills this list; an existing list is kept so those entries survive.
    if (currentlyNotAvailableServers == null)
    {
      currentlyNotAvailableServers = initList();
    }
    initThread(cleanupInterval, daemon);
  }

  /**
   * Adds an server url to this container.
   * 
   * @param serverURL the url
   */
  @Override
  public synchronized void addServerURL(URL serverURL)
  {
    try
    {
      // test the url (throws exceptions if url not available)
      super.addServerURL(serverURL);
    }
    catch (Exception e)
    {
      // if server is not running, add to not available
      if (currentlyNotAvailableServers == null)
      {
        // The list may still be null here when this method runs from within the superclass
        // constructor, before a constructor body has set it.
        currentlyNotAvailableServers = initList();
      }
      // Any exception from the superclass test lands here. There is no duplicate check, so a URL
      // added twice while unreachable is listed and retested twice.
      currentlyNotAvailableServers.add(serverURL);
      log.info(getLogInformation(), "Adding new url to the currently NOT available server list: " + serverURL);
    }
  }

  /**
   * Returns the next server url.
   * 
   * @return the url
   * @throws UnknownHostException if problems occurs during url retrieve
   */
  @Override
  public synchronized URL getAvailableServerURL() throws UnknownHostException
  {
    // check, if there are any server urls available
    if (serverList == null)
    {
      throw new UnknownHostException("No server url found!");
    }

    // Each pass either returns a URL that passed testURL or moves the failing URL out of
    // serverList, so a failed URL is not handed out.
    URL url = null;
    while (url == null)
    {
      // get first url
      if (!serverList.isEmpty())
      {
        url = super.getAvailableServerURL();
      }

      // try to retrieve currently unavailable url's
      if (url == null && serverList.isEmpty() && currentlyNotAvailableServers != null && !currentlyNotAvailableServers.isEmpty())
      {
        // The unavailable servers are retested here, on the caller's thread, only once serverList
        // is empty. If a pass is already marked running, this returns at once and nothing is
        // restored.
        testCurrentlyNotAvailableServers();
        url = super.getAvailableServerURL();
      }
      // Reached when the superclass returns null or no unavailable server could be restored.
      if (url == null)
      {
        throw new UnknownHostException("No server available!");
      }

      // check availability of url
      try
      {
        testURL(url);
      }
      catch (Exception e)
      {
        log.error(getLogInformation(), "Probably a server or network break down: the url '" + url + "' is currently not available!", e);
        log.info(getLogInformation(), "Move the url '" + url + "' to the currently not available list...");
        // The URL is put on the unavailable list before it leaves serverList, so a later test pass
        // can bring it back. The loop then tries the next URL.
        currentlyNotAvailableServers.add(url);
        serverList.remove(url);
        log.info(getLogInformation(), "Try to choose another server...");
        url = null;
      }
    }

    return url;
  }

  /**
   * Returns the string information of this object.
   * 
   * @return the string
   */
  @Override
  public String toString()
  {
    return "High available server list:\n" + toString("available url's    :", serverList) + "\n"
           + toString("not available url's:", currentlyNotAvailableServers);
  }

  /** Stops all activate threads */
  public void deactivateThread()
  {
    if (testConnections != null)
    {
      log.debug(getLogInformation(), "Stopping TestConnection thread...");
      // The thread exits at its next loop check; a test pass already in progress is not aborted.
      testConnections.interrupt();
    }
  }

  @Override
  public HighAvailableURLListConfiguration clone()
  {
    HighAvailableURLListConfiguration obj = (HighAvailableURLListConfiguration)super.clone();
    obj.sleeptime = this.sleeptime;
    // The clone starts with no pass marked running and gets its own copy of the unavailable list,
    // so the two objects never share it.
    obj.isTestRunning = false;
    obj.currentlyNotAvailableServers = initList();
    obj.currentlyNotAvailableServers.addAll(currentlyNotAvailableServers);

    if (testConnections != null)
    {
      // Called on obj so the inner thread reads the clone's lists and sleeptime. A clone gets a
      // thread only if this object has one, with the same daemon setting.
      obj.initThread(sleeptime, testConnections.isDaemon());
    }
    return obj;
  }

  // -------------------------------------------------------------------------
  // - INTERNAL
  // -------------------------------------------------------------------------
  /** Test all not reachable servers */
  protected void testCurrentlyNotAvailableServers()
  {
    // Returns when the list is null or empty.
    if ((currentlyNotAvailableServers == null) || currentlyNotAvailableServers.isEmpty())
    {
      return;
    }
    else
    {
      // A pass already marked running makes this call return at once.
      if (isTestRunning)
      {
        return;
      }

      // Locks the list, not this object, so the background thread can run a pass without the
      // monitor used by the synchronized methods.
      synchronized(currentlyNotAvailableServers)
      {
        isTestRunning = true;
        try
        {
          Iterator<URL> it = currentlyNotAvailableServers.iterator();
          while (it.hasNext())
          {
            URL testUrl = it.next();
            // Null entries are skipped and stay in the list.
            if (testUrl != null)
            {
              if (log.isDebugEnabled())
              {
                log.debug(getLogInformation(), "Check url '" + testUrl + "'...");
              }

              try
              {
                // Only a URL whose test throws nothing moves back. It is removed through the
                // iterator so the loop stays valid.
                testURL(testUrl);
                log.info(getLogInformation(), "The url '" + testUrl + "' is available again.");
                // is available again
                it.remove();
                serverList.add(testUrl);
              }
              catch (Exception e)
              {
                log.warn(getLogInformation(), "The url '" + testUrl + "' is still not available!");
              }
            }
          }
        }
        finally
        {
          // Cleared however the pass ends, so that later passes still run.
          isTestRunning = false;
        }
      }
    }
  }

  /**
   * Starts the test thread.
   * 
   * @param cleanupInterval
   *        the interval of checking the currently unavailable servers
   * @param daemon
   *        set to true to start the checking thread as a daemon, otherwise false (if false, the thread is funnig as user thread and the VM will not stop
   *        until the server is stopped)
   */
  protected void initThread(long cleanupInterval, boolean daemon)
  {
    // A zero or negative interval starts no thread and leaves testConnections null, which
    // deactivateThread and clone both allow for.
    if (cleanupInterval > 0)
    {
      // the cleanup procedure is used.
      testConnections = new TestConnectionThread();
      testConnections.setDaemon(daemon);
      testConnections.start();
    }
  }

  /** Test connections thread */
  protected class TestConnectionThread extends Thread
  {
    /** Constructor */
    public TestConnectionThread()
    {
    }

    /**
     * Sleeps the current thread for x Milliseconds (see constructor) and checks the current cache
     */
    @Override
    public void run()
    {
      while (!Thread.currentThread().isInterrupted())
      {
        try
        {
          // The thread sleeps first, so the first check comes one full interval after it starts.
          Thread.sleep(sleeptime);
          if ((currentlyNotAvailableServers != null) && !currentlyNotAvailableServers.isEmpty())
          {
            if (log.isDebugEnabled())
            {
              log.debug(getLogInformation(), "Check not available servers...");
            }
            testCurrentlyNotAvailableServers();
          }
        }
        catch (InterruptedException e)
        {
          log.debug(getLogInformation(), "Interup thread!", e);
          // Catching the InterruptedException cleared the flag; setting it again ends the while
          // loop.
          Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
          // Any other failure is logged only at debug level, and the thread keeps running.
          if (log.isDebugEnabled())
          {
            log.debug(getLogInformation(), "Error occured!", e);
          }
          // ignore
        }
      }
    }
  }
}
