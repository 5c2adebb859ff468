package torvatra.database.connection.pool;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Calendar;
import java.util.Date;

import javax.naming.TimeLimitExceededException;
import javax.sql.DataSource;

import torvatra.database.DatabaseConfig;
import torvatra.database.SQLFormatter;
import torvatra.database.connection.DatabaseConnectionStack;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ClassInstance;
import torvatra.util.StackTrace;
import torvatra.util.StringHelper;

/**
 * Class for create a pool of database connection.<br>
 * 
 * <p>
 * This pool manager can be configured with following database configuration options:<br>
 * <table border=1>
 *  <tr>
 *    <th>Name</th><th>Default</th><th>Description</th>
 *  </tr>
 *  <tr>
 *   <td>database.url=</td><td>&nbsp;</td><td>Database url.</td>
 * </tr>
 * <tr>
 *    <td>database.driver=</td><td>&nbsp;</td><td>Database driver.</td>
 *  </tr>
 *  <tr>
 *    <td>database.username=</td><td>&nbsp;</td><td>Username for database connection.</td>
 *  </tr>
 *  <tr>
 *    <td>database.password=</td><td>&nbsp;</td><td>Password for database connection.</td>
 *  </tr>
 *  <tr>
 *    <td>database.verbose</td><td>false</td><td>If enabled, then some more information are logged.</td>
 *  </tr>
 *  <tr>
 *    <td>database.loginTimeout</td><td>1</td><td>Login timeout in seconds.</td>
 *  </tr>
 *  <tr>
 *    <td>database.connectionTimeout</td><td>300000</td><td>Connection timeout in milliseconds.</td>
 *  </tr>
 *  <tr>
 *    <td>database.minConnections</td><td>1</td><td>Minimal connections created at startup time.</td>
 *  </tr>
 *  <tr>
 *    <td>database.maxConnections</td><td>20</td><td>Max. connection count. If no more connections are available, the pool manager waits.<br>
 *                                         If the value is -1 more connections are created.</td>
 *  </tr>
 *  <tr>
 *    <td>database.logConfig</td><td>true</td><td>Log configuration at startup.</td>
 *  </tr>
 *  <tr>
 *    <td>database.logStatistic</td><td>true</td><td>Log statistic.</td>
 *  </tr>
 *  <tr>
 *    <td>database.numberOfConnectionsToShrink</td><td>quarter</td><td>Specifies the number of connections to shrink:<br>
 *                                                      <ul>
 *                                                      <li>max: the max. number of possible shrinked connections</li>
 *                                                      <li>half: half of the max. number of possible shrinked connections</li>
 *                                                      <li>third: third of the max. number of possible shrinked connections</li>
 *                                                      <li>quarter: quarter of the max. number of possible shrinked connections</li>
 *                                                      <li>none, no, 0: no shrinking of connections</li>
 *                                                      <li>number: the number of connections to shrink (if possible)</li>
 *                                                      </ul>                                                      
 *  </tr>
 *  <tr>
 *    <td>database.shrinkTimeout</td><td>60000</td><td>Cleanup check of timeouted connections in milliseconds.</td>
 *  </tr>
 *  <tr>
 *    <td>database.errorTimeout</td><td>1000</td><td>Contain last connection error for this amout of time in milliseconds. After this
 *                                                      timeout new connection tries are allowed.</td>
 *  </tr>
 *  </table>
 * </p>
 * 
 *
 */
public class DatabasePoolManager implements Runnable, DataSource
{
  /* Class revision control information */
  public static final String VERSION = "$Revision: 1.15 $";  // NOSONAR
  
  /* Logger of this class */
  static final Logger log = Logger.getLogger(DatabasePoolManager.class);

  /* The LINE */
  private static final StringBuilder LINE = StringHelper.prepareString(80, '-');
  
  /* Database connection stack */
  private DatabaseConnectionStack pool;

  /* Database configuration */
  private DatabaseConfig config;

  /* The number of created database connections */
  private int numberOfConnections;
  
  /* The peek number of created database connections */
  private int numberOfConnectionPeek;
  
  /* Flag to set if the start up connection is created */
  private boolean initialConnectionCreated;

  /* The connection checker thread */
  Thread connectionChecker;
  
  /* The log information */
  private LogInformation logInfo;
  
  /* Login timeout in seconds */
  private int loginTimeout;
  
  /* Number of thread waiters */
  private int waiters;
  
  /* Time stamp of last database connection error */
  private Date lastConnectionErrorTime;

  /* Last connection error */
  private String lastConnectionError;

  /* Verbose flag */
  private boolean verbose;
  
  /** 
   * Create a pool manager instance for retrieve database connection.<br>
   * 
   * <p>
   * This pool manager can be configured with following database configuration options:<br>
   * <table border=1>
   *  <tr>
   *    <th>Name</th><th>Default</th><th>Description</th>
   *  </tr>
   *  <tr>
   *   <td>database.url=</td><td>&nbsp;</td><td>Database url.</td>
   * </tr>
   * <tr>
   *    <td>database.driver=</td><td>&nbsp;</td><td>Database driver.</td>
   *  </tr>
   *  <tr>
   *    <td>database.username=</td><td>&nbsp;</td><td>Username for database connection.</td>
   *  </tr>
   *  <tr>
   *    <td>database.password=</td><td>&nbsp;</td><td>Password for database connection.</td>
   *  </tr>
   *  <tr>
   *    <td>database.verbose</td><td>false</td><td>If enabled, then some more information are logged.</td>
   *  </tr>
   *  <tr>
   *    <td>database.loginTimeout</td><td>1</td><td>Login timeout in seconds.</td>
   *  </tr>
   *  <tr>
   *    <td>database.connectionTimeout</td><td>300000</td><td>Connection timeout in milliseconds.</td>
   *  </tr>
   *  <tr>
   *    <td>database.minConnections</td><td>1</td><td>Minimal connections created at startup time.</td>
   *  </tr>
   *  <tr>
   *    <td>database.maxConnections</td><td>20</td><td>Max. connection count. If no more connections are available, the pool manager waits.<br>
   *                                         If the value is -1 more connections are created.</td>
   *  </tr>
   *  <tr>
   *    <td>database.logConfig</td><td>true</td><td>Log configuration at startup.</td>
   *  </tr>
   *  <tr>
   *    <td>database.logStatistic</td><td>true</td><td>Log statistic.</td>
   *  </tr>
   *  <tr>
   *    <td>database.numberOfConnectionsToShrink</td><td>quarter</td><td>Specifies the number of connections to shrink:<br>
   *                                                      <ul>
   *                                                      <li>max: the max. number of possible shrinked connections</li>
   *                                                      <li>half: half of the max. number of possible shrinked connections</li>
   *                                                      <li>third: third of the max. number of possible shrinked connections</li>
   *                                                      <li>quarter: quarter of the max. number of possible shrinked connections</li>
   *                                                      <li>none, no, 0: no shrinking of connections</li>
   *                                                      <li>number: the number of connections to shrink (if possible)</li>
   *                                                      </ul>                                                      
   *  </tr>
   *  <tr>
   *    <td>database.shrinkTimeout</td><td>60000</td><td>Cleanup check of timeouted connections in milliseconds.</td>
   *  </tr>
   *  <tr>
   *    <td>database.errorTimeout</td><td>1000</td><td>Contain last connection error for this amout of time in milliseconds. After this
   *                                                      timeout new connection tries are allowed.</td>
   *  </tr>
   *  </table>
   * </p>
   * 
   * @param config database configuration
   * @throws SQLException if an error occurred
   */
  public DatabasePoolManager(DatabaseConfig config) throws SQLException
  { 
    this(config, null);
  }
  
  /**
   * Create a pool manager instance for retrieve database connection.<br>
   * 
   * @param config database configuration
   * @param logInfo the log information to correlate the log output
   * @throws SQLException if an error occurred
   */
  public DatabasePoolManager(DatabaseConfig config, LogInformation logInfo) throws SQLException
  {
    // The log information is set first so that the messages logged by init() already carry it.
    setLogInformation(logInfo);
    lastConnectionError = null;
    lastConnectionErrorTime = null;
    connectionChecker = null;

    // init() fails with an SQLException when the configuration is missing or has no url, so no
    // instance exists without both.
    init(config);
  }
  
  /**
   * Initialize the poolmanager.<br>
   * 
   * @param c database configuration.
   * @throws SQLException
   */
  public void init(DatabaseConfig c) throws SQLException 
  {
    // The counters are reset because init() can be called again on a live instance. Connections
    // counted under the previous configuration are forgotten.
    initialConnectionCreated = false;
    numberOfConnections = 0;
    numberOfConnectionPeek = 0;
    loginTimeout = 0;
    waiters = 0;
    
    if (c == null)
    {
      throw new SQLException("Invalid database configuration!");
    }
    
    config = c;

    verbose = config.getPropertyAsBoolean("database.verbose", "false");
    String url = config.getProperty("database.url");
    if ((url == null) || (url.length() <= 0))
    {
      throw new SQLException("Invalid url: " + url);
    }

    loginTimeout = c.getPropertyAsInteger("database.loginTimeout", "1");
    long timeout = config.getPropertyAsInteger("database.connectionTimeout", "300000"); // 5min
    
    // On re-init the old stack is cleaned up before it is replaced, so its connections are not
    // left open and unreachable.
    if (pool != null)
    {
      pool.cleanup();
    }
       
    pool = new DatabaseConnectionStack(timeout, verbose);
    
    boolean logConfig = config.getPropertyAsBoolean("database.logConfig", "true");
    if (logConfig)
    {
      log.debug(logInfo, "Using the following database configuration:" + config);
    }
    
    String databaseDriver = config.getProperty("database.driver");
    // Startup connections are only created here when a driver class is configured. Without one,
    // getConnection() creates them on first use. initialConnectionCreated was just reset, so that
    // part of the test always passes here.
    if ((databaseDriver != null) && (databaseDriver.length() > 0) && (!initialConnectionCreated))
    {
      initDriver(databaseDriver);
      createInitialConnections(config);
    }

    long shrinkTimeout = config.getPropertyAsInteger("database.shrinkTimeout", "60000");
    // A shrink timeout of 0 or less starts no checker thread, so the pool never shrinks.
    if (shrinkTimeout > 0)
    {
      // Any previous checker is interrupted before a new one is started, so re-init runs a single
      // checker.
      if (connectionChecker != null)
      {
        stop();
      }
      connectionChecker = new Thread(this);
      // Daemon thread, so a running checker never keeps the JVM alive.
      connectionChecker.setDaemon(true);
      connectionChecker.setName(DatabasePoolManager.class.getName() + ": DatabasePoolManager connection checker");
      connectionChecker.start();
    }
  }
  
  /**
   * Returns the configuration.<br>
   * 
   * @return the database configuration
   */
  public DatabaseConfig getConfig()
  {
    return config;
  }
  
  /**
   * Returns a new database connection.<br>
   * 
   * @see javax.sql.DataSource#getConnection()
   */
  public synchronized Connection getConnection() throws SQLException
  { 
    // The url is read only for the log messages below.
    String url = config.getProperty("database.url");
    
    Connection conn = null;
    // This is where startup connections get created when init() had no driver to load them with.
    // Within errorTimeout of the last failure it throws without contacting the database.
    createInitialConnections(config);
    try
    {
      // A failure here is logged and thrown on, as the DataSource contract asks.
      conn = getFreeConnection();
    }
    catch (Exception e)
    {
      log.error(logInfo, "Error while getting connection to '" + url + "'!", e);
      throw (e instanceof SQLException) ? (SQLException)e : new SQLException(e.getMessage(), e);
    }
    
    if (conn != null)
    {
      // A pooled connection may have been closed since it was pushed, so it is rejected rather
      // than handed out. It leaves the pool and no longer counts.
      if (conn.isClosed())
      {
        pool.removeConnection(conn);
        numberOfConnections--;
        throw new SQLException("Connection was closed!");
      }
      // Warnings left by the previous user of the pooled connection are cleared.
      conn.clearWarnings();
    }
    
    return conn;
  } 
  
  /**
   * Returns a new direct database connection.<br>
   * 
   * <p>A direct database connection is not taken from the pool.</p>
   * 
   * @param username the database user name
   * @param password the database password
   * @return the new database connection
   * @throws SQLException if an error occurred
   */
  public synchronized Connection getConnection(String username, String password) throws SQLException
  { 
    String url = config.getProperty("database.url");
    
    log.info(logInfo, "Get new direct connection to url: '" + url + "'...");
    // Blank user name and password both select the driver call without credentials.
    if ((isEmpty(username)) && (isEmpty(password)))
    {
      // The direct connection is the driver's own, so its close() ends it and nothing with
      // these credentials enters the pool. It is never counted in numberOfConnections.
      return DriverManager.getConnection(url);
    }
    return DriverManager.getConnection(url, username, password);
  } 
  
  /**
   * Returns the number of free connections in the pool.<br>
   * 
   * @return the number of free connections 
   */
  public int getNumberOfFreeConnections()
  {
    if (pool != null)
    {
      return pool.getNumberOfFreeConnections();
    }
    
    return 0;
  }

  /**
   * Returns the number of thread waiters.<br>
   * 
   * @return the number of thread waiters
   */
  public long getNumberOfWaiters()
  {
    return waiters;
  }

  /**
   * Returns the total number of connections.<br>
   * 
   * @return the total number of connections
   */
  public int getNumberOfConnections()
  {
    return numberOfConnections;
  }
  
  /**
   * Method of the cleanup threat. <br>
   * Shrinks the pool of free connections in specific time intervals.
   */
  public void run()
  {
    log.info(logInfo, "Start cleanup thread...");
    
    while (!Thread.currentThread().isInterrupted()) 
    {
      try
      {
        // The timeout is read again on every cycle, so a configuration change takes effect after
        // the current sleep ends.
        long shrinkTimeout = config.getPropertyAsInteger("database.shrinkTimeout", "60000");
        
        // Thread sleep
        Thread.sleep(shrinkTimeout); 
        
        // Cleanup pool
        int numberOfShrinkConnections = getNumberOfConnectionsToShrink();
        // The count is computed once per cycle. If the stack drains earlier, pop() returns null
        // and the remaining iterations do nothing.
        if (numberOfShrinkConnections > 0)
        {
          log.info(logInfo, "Try to shrink database pool (" + numberOfShrinkConnections + ")...");
          log.increaseHierarchyLevel(logInfo);
          for (int i = 0; i < numberOfShrinkConnections; i++)
          {
            Connection con = null;
            // Shrink the pool
            try
            {
              if (pool != null)
              {
                con = pool.pop();  
              }

              if ((con != null) && (pool != null))
              {
                pool.closeDatabaseConnection(con);
                // The counter is only decremented after a successful close. When closing throws,
                // the connection has still left the stack but stays counted. Callers of
                // getConnection change it under the same monitor.
                synchronized (this)
                {
                  numberOfConnections--;
                }
                
                log.debug(logInfo, "Closed successful a pooled database connecion. " + getNumberOfFreeConnections() + " database connections in pool.");  
              }
            }
            catch (TimeLimitExceededException e)
            {
              // pop() closed the expired connection itself: it is counted down as in getFreeConnection.
              synchronized (this)
              {
                numberOfConnections--;
              }
              log.info(logInfo, "Connection id " + e.getExplanation() + " timeouted and closed.");
            }
            catch (Exception e)
            {
              log.error(logInfo, "Removed a pooled database connecion but could not close it!" + getNumberOfFreeConnections() + " database connections in pool.", e);
            }
          }
          log.decreaseHierarchyLevel(logInfo);
          log.info(logInfo, "Shrinked the database pool successful!");
          
          // Log pool information
          logStatistic();
        }
      } 
      catch(InterruptedException e) 
      { 
        log.debug(logInfo, "Interupt occurred while cleaning up database connections!", e);
        // The interrupt flag is restored so the while condition ends the loop. This is how stop()
        // ends the thread.
        Thread.currentThread().interrupt();
      }
      catch (Exception e)
      {
        // Any other error only ends the current cycle. The thread sleeps and tries again.
        log.warn(logInfo, "Error occurred while cleaning up database connections!", e);
      }
    } 
      
    log.info(getLogInformation(), "Databse cleanup thread stopped successful.");
  }  
  
  /**
   * Stops the cleanup thread.<br>
   */
  public void stop()
  {
    // Only the interrupt is sent. The thread finishes on its own after waking, and this call does
    // not wait for it.
    if (connectionChecker != null)
    {
      log.info(getLogInformation(), "Stopping database cleanup thread...");
      connectionChecker.interrupt();
    }
    connectionChecker = null;
  }

  /**
   * Closes all active database connections.<br>
   */
  public void cleanup()
  {
    if (pool != null)
    {
      // Only connections currently in the stack are closed. Connections handed out to callers stay
      // open.
      if (!pool.isEmpty())
      {
        log.info(getLogInformation(), "Cleanup still open database connections...");
        pool.cleanup();
      }
    }
  }
  
  /**
   * Logs the pool statistic.<br>
   */
  public void logStatistic()
  {
    // All values are re-read from the configuration, so the output shows the current settings, not
    // the ones used at init().
    boolean isEnabled = config.getPropertyAsBoolean("database.logStatistic", "true");
    
    if (isEnabled)
    {
      String shrinkConfig = config.getProperty("database.numberOfConnectionsToShrink", "quarter");
      int minConnections = config.getPropertyAsInteger("database.minConnections", "1");
      int maxConnections = config.getPropertyAsInteger("database.maxConnections", "20");
      int connectionTimeout = config.getPropertyAsInteger("database.connectionTimeout", "300000"); // 5min
      int shrinkTimeout = config.getPropertyAsInteger("database.shrinkTimeout", "60000");
  
      // Build output
      String ident = "    ";
      int headerWidth = 25;
      int width = 80;
      
      String output = "";
      
      output = output + "\n" + LINE + "\n";
      output = output + " DatabasePoolManager information:\n";
      output = output + StringHelper.getFormatedHeaderData(ident, "Min. connections", headerWidth, "" + minConnections, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Max. connections", headerWidth, "" + maxConnections, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Active connections", headerWidth, "" + getNumberOfConnections(), width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Connections in pool", headerWidth, "" + getNumberOfFreeConnections(), width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Peek of connections", headerWidth, "" + numberOfConnectionPeek, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Number of waiters", headerWidth, "" + getNumberOfWaiters(), width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Connection timeout", headerWidth, "" + connectionTimeout, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Shrink timeout", headerWidth, "" + shrinkTimeout, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Shrink configuration", headerWidth, "" + shrinkConfig, width, true, true, true);
      output = output + StringHelper.getFormatedHeaderData(ident, "Connections to shrink", headerWidth, "" + getNumberOfConnectionsToShrink(), width, true, true, true);
      
      output = output + LINE + "\n";
      
      log.info(logInfo, output);
    }
  }
  
  /**
   * Returns the number of connections to shrink.<br>
   * 
   * @return the number of connections to shrink
   */
  public int getNumberOfConnectionsToShrink()
  {
    // Worked example with 9 free connections and minConnections 1 (8 above the minimum): max 8,
    // half 4, third 2, quarter 2.
    String data = config.getProperty("database.numberOfConnectionsToShrink", "quarter");
    int minConnections = config.getPropertyAsInteger("database.minConnections", "1");
    int connections = getNumberOfFreeConnections();
    
    // Connections at or below the minimum are never shrunk, whatever the setting.
    if (connections <= minConnections)
    {
      return 0;
    }

    data = data.trim();
    
    if (data.equalsIgnoreCase("max"))
    {
      return connections - minConnections;
    }
    if (data.equalsIgnoreCase("half"))
    {
      return (connections - minConnections) / 2;
    }
    if (data.equalsIgnoreCase("third"))
    {
      return (connections - minConnections) / 3;
    }
    if (data.equalsIgnoreCase("quarter"))
    {
      return (connections - minConnections) / 4;
    }
    if (data.equalsIgnoreCase("none"))
    {
      return 0;
    }
    if (data.equalsIgnoreCase("no"))
    {
      return 0;
    }
    if (data.equalsIgnoreCase("0"))
    {
      return 0;
    }

    try
    {
      // A numeric value is returned as given, not capped to the connections above the minimum. A
      // negative number makes the shrink loop do nothing.
      return Integer.parseInt(data);
    }
    catch (NumberFormatException e)
    {
      log.error(logInfo, "Invalid 'numberOfConnectionsToShrink' parameter in config!", e);
      // An unparsable setting still shrinks by one connection per cycle and logs the error each
      // time.
      return 1;
    }
  }
  
  /**
   * @return the logInfo
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * @param logInfo the logInfo to set
   */
  public void setLogInformation(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * @see javax.sql.DataSource#unwrap(java.lang.Class)
   */
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    return null;
  }

  /**
   * @see javax.sql.DataSource#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  /**
   * @see javax.sql.DataSource#getLoginTimeout()
   */
  public int getLoginTimeout()
  {
    return loginTimeout;
  }

  /**
   * @see javax.sql.DataSource#setLoginTimeout(int)
   */
  public void setLoginTimeout(int seconds)
  {
    loginTimeout = seconds;
  }

  /**
   * @see javax.sql.DataSource#getLogWriter()
   */
  public PrintWriter getLogWriter()
  {
    // The log writer is the process-wide one in DriverManager, so setting it here affects every
    // driver in the JVM.
    return DriverManager.getLogWriter();
  }

  /**
   * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
   */
  public void setLogWriter(PrintWriter writer)
  {
    DriverManager.setLogWriter(writer);
  }

  /**
   * @see javax.sql.DataSource#getParentLogger()
   */
  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    // This pool does not log through java.util.logging, so the DataSource contract's "not
    // supported" exception is thrown.
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return "DatabasePoolManager [numberOfConnections=" + numberOfConnections + ", numberOfConnectionPeek=" + numberOfConnectionPeek + ", initialConnectionCreated=" + initialConnectionCreated + ", loginTimeout=" + loginTimeout + ", waiters=" + waiters + ", lastConnectionErrorTime=" + lastConnectionErrorTime + ", lastConnectionError=" + lastConnectionError + ", verbose=" + verbose + ":\n" + config + "]";
  }

  /**
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable // NOSONAR
  {
    // If the manager is collected while still running, the checker thread is stopped and the
    // pooled connections are closed.
    stop();
    cleanup();
    
    super.finalize();
  }

  /**
   * Returns the next free database connection.<br>
   * 
   * <ol>
   * <li>Check if a free connection is available and return it.</li>
   * <li>If no connection is available, and the number of max connections are not set,
   * then a new connection will be created.</li>
   * <li>If the max. connection are set, then the call waits (depends to the login timeout) 
   * until a new
   * returned connection is in the pool. If no connection is available an exception will be thrown.</li> 
   * </ol>
   * 
   *
   * @return a free database connection
   * @throws SQLException if an error occurred
   */
  protected IPooledConnection getFreeConnection() throws SQLException
  {    
    
    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Get next free connection...");
    }
    
    log.increaseHierarchyLevel(logInfo);
    
    IPooledConnection conn = null;
    
    try
    {
      int maxConnections = config.getPropertyAsInteger("database.maxConnections", "20");
      String url = config.getProperty("database.url");

      String details = "";
      // Verbose mode records the caller's stack trace, leaving out frames of this class, so it
      // shows who asked for the connection.
      if (verbose)
      {
        torvatra.util.StackTraceElement[] elements = StackTrace.getTraceElements();
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n  Call trace:\n");
        for (int i = 0; i < elements.length; i++)
        {
          torvatra.util.StackTraceElement element = elements[i];
          if (element != null)
          {
            if ((element.getClassName() != null) && (!element.getClassName().startsWith(getClass().getName())))
            {              
              buffer.append("  ");
              buffer.append(element.toString());
              buffer.append("\n");
            }
          }
        }
        details = buffer.toString();
      }

      log.debug(logInfo, "Number of free connections: " + getNumberOfFreeConnections() + details);
      // Connection check
      try
      {
        if (pool != null)
        {
          // A connection popped from the stack may be a raw connection returned by close() or an
          // already wrapped one. createProxyConnection handles both.
          conn = createProxyConnection(pool.pop());  // NOSONAR
        }
      }
      catch (TimeLimitExceededException e)
      {
        // The connection timeout an must be deleted
        numberOfConnections--;
        // pop() reports an expired connection with TimeLimitExceededException. It is dropped from
        // the count, conn stays null, and a new connection is created or waited for below.
        log.info(logInfo, "Connection id " + e.getExplanation() + " timeouted. Try to renew the connection...");
      }
      
      // Nothing from pool?
      if (conn == null)
      {
        // A negative maxConnections means unlimited: a new connection is always created instead of
        // waiting.
        if (maxConnections >= 0)
        {
          // Check if a new connection can be created
          if (getNumberOfConnections() < maxConnections)
          {
            log.info(logInfo, "No free connection found to url " + url + " (max. connections " + maxConnections + "). Try to get a new connection...");
            
            log.increaseHierarchyLevel(logInfo);
          
            conn = createConnection(getConfig());
            
            log.decreaseHierarchyLevel(logInfo);
          }
          else
          {
            // Wait for a free connection
            log.warn(logInfo, "No free connection found to url " + url + " and max connections of " + maxConnections + " are reached!");
            
            log.increaseHierarchyLevel(logInfo);
            try
            {
              // Increase the waiter number
              synchronized(this)
              {
                // The counter is changed under the monitor because callers of this protected
                // method need not hold it. It is only read for statistics.
                waiters++;
              }
              
              if (pool != null)
              {
                // Waits up to loginTimeout for another user to return a connection. When that time
                // runs out, the caller gets an SQLException.
                conn = createProxyConnection(pool.pop(loginTimeout));
                log.debug(logInfo, "Number of free connections: " + getNumberOfFreeConnections());
              }
              else
              {
                log.debug(logInfo, "Pool is not available!");
              }
            }
            catch (TimeLimitExceededException e)
            {
              throw new SQLException("Could not get a new database connection!");
            }
            finally
            {
              log.decreaseHierarchyLevel(logInfo);
              
              // Decrease the waiter number
              synchronized(this)
              {
                waiters--;
              }
            }
          }
        }
        else
        {
          log.increaseHierarchyLevel(logInfo);
          
          // Create always a new connection
          log.info(logInfo, "No free connection found to url " + url + "( connections " + getNumberOfConnections() + "). Try to get a new connection...");
          conn = createConnection(getConfig());
          
          log.decreaseHierarchyLevel(logInfo);
        }
        
        // Statistics are only logged when the stack had nothing to give, that is, when the pool
        // grew or a caller had to wait.
        logStatistic();
      }
    }
    finally
    {
      log.decreaseHierarchyLevel(logInfo);
    }

    return conn;
  }
  
  /** 
   * Creates a connection for a database.<br>
   * 
   * @param c the database configuration
   * @return the database connection
   */
  protected IPooledConnection createConnection(DatabaseConfig c) throws SQLException
  {
    String url = c.getProperty("database.url");
    String username = c.getProperty("database.username", "");
    String password = c.getProperty("database.password", "");
    
    try
    {      
      Connection conn = null;
      if ((isEmpty(username)) && (isEmpty(password)))
      {
        log.debug(logInfo, "Create new connection to url: '" + url + "'...");
        // The driver gets no credentials when both user name and password are blank.
        conn = DriverManager.getConnection(url);
      }
      else
      {
        log.debug(logInfo, "Create new connection to url: '" + url + "' ('" + username + "')...");
        conn = DriverManager.getConnection(url, username, password);
      }
      
      // The count only rises after the driver has returned a connection, so a failed attempt never
      // counts. The peak records the highest count ever reached.
      numberOfConnections++;
      if (numberOfConnections > numberOfConnectionPeek)
      {
        numberOfConnectionPeek = numberOfConnections;
      }
      
      return createProxyConnection(conn);
    }
    catch (SQLException e)
    {
      // The time and message of the failure are kept so that createInitialConnections can fail
      // fast for errorTimeout milliseconds instead of retrying the database.
      lastConnectionErrorTime = new Date();
      lastConnectionError = e.getMessage();
      
      // Log additional the reason why the connection could not be created
      SQLFormatter formatter = new SQLFormatter();
      log.error(logInfo, formatter.formatSQLException("Can not create connection to '" + url + "'!", e));
      throw e;
    }
    catch (Exception e)
    {
      lastConnectionErrorTime = new Date();
      lastConnectionError = e.getMessage();
      log.error(logInfo, "Can not create connection to '" + url + "'!", e);
      // Non-SQL failures are rethrown as SQLException carrying only the message. The original
      // exception is logged above.
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Encapsulates the connection object into a proxy object (if possible)
   * for correct handling of the pooled database connections.<br>
   * 
   * @param conn the connection
   * @return the encapsulated proxy connection
   */
  private IPooledConnection createProxyConnection(Connection conn)
  {
    if (conn == null)
    {
      return null;
    }
    
    // Entries in the stack can already be proxies, because the startup connections are pushed
    // wrapped. These are returned unchanged so they are not wrapped twice.
    if (conn instanceof IPooledConnection)
    {
      return (IPooledConnection)conn;
    }
    
    // Without a stack, close() on a proxy would have nowhere to go, so no proxy is made and null
    // is returned.
    if (pool == null)
    {
      return null;
    }
    
    // The proxy exposes only IPooledConnection. Its calls go to the handler, which turns close()
    // into a return to this pool.
    return (IPooledConnection)Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class[] {IPooledConnection.class}, 
            new DatabasePoolConnectionInvocationHandler(conn, pool));
  }
  
  /** 
   * Creates all connections for startup parameter.<br>
   * 
   * @param c database configuration
   * @throws SQLException 
   */
  protected void createInitialConnections(DatabaseConfig c) throws SQLException
  {
    // The fail-fast window only applies until the startup connections exist. Once the flag is set,
    // failures go straight to createConnection.
    if (!initialConnectionCreated)
    {
      Date d = lastConnectionErrorTime;
      if (d != null)
      {
        long tolerance = c.getPropertyAsLong("database.errorTimeout", "1000");
        Calendar cal = Calendar.getInstance();
        long lastError = d.getTime();
        long now = cal.getTime().getTime(); 
        // Example with errorTimeout 1000: an error at t makes a call at t+400 throw the stored
        // message, while a call at t+1500 tries the database again.
        if (lastError > (now - tolerance)) 
        {
          throw new SQLException(lastConnectionError); 
        } 
      }

      String url = c.getProperty("database.url");
      int totalConnections = c.getPropertyAsInteger("database.minConnections", "1");
      
      // Set login timeout (if wanted)
      if (loginTimeout > 0)
      {
        // DriverManager.setLoginTimeout is global for the JVM, so this also affects connections
        // opened by other code. With 0 or less the driver's default stays.
        DriverManager.setLoginTimeout(loginTimeout);
      } 
      
      log.info(logInfo, "Create " + totalConnections + " connection(s) to database " + url+ "...");
      log.increaseHierarchyLevel(logInfo);
      if (pool != null)
      {
        for (int i = 0; i < totalConnections; i++)
        {
          // If any creation fails, the exception leaves the flag false. The next call starts over
          // and creates minConnections again.
          pool.push(createConnection(c));
        }
      }
      log.decreaseHierarchyLevel(logInfo);
      
      // Set only after every startup connection was created.
      initialConnectionCreated = true;
    }
  }
  
  /** 
   * Initialize the driver.<br>
   * 
   * @param driver database driver name
   * @throws SQLException
   */
  protected void initDriver(String driver) throws SQLException
  {
    try
    {
      log.info(logInfo, "Setting database driver: " + driver);
      
      Class<?> c = Class.forName(driver);
      // The driver is also registered explicitly, in addition to any self-registration when its
      // class loads. Any failure, including a class that is not a Driver, becomes an SQLException.
      Driver driverInstance = (Driver)ClassInstance.newInstance(c);
      DriverManager.registerDriver(driverInstance);
    }
    catch (Exception e)
    {
      log.error(logInfo, "Error while initializing poolmanager!", e);
      throw new SQLException("Error while initializing poolmanager: " + e.toString());
    }
  }
  
  /**
   * Returns true if the given string is null or contains only whitespace.
   * 
   * @param obj String to check
   * @return true if given string is null or blank
   */
  private boolean isEmpty (String obj)
  {     
    // Object is undefined
    if (obj == null)
    {                
      return true;
    }

    // A whitespace-only string counts as empty, so a user name of only spaces selects the
    // credential-less driver call.
    if (obj.trim().length() <= 0)
    {                                
      return true;
    }
     
    return false;
  }  
}
