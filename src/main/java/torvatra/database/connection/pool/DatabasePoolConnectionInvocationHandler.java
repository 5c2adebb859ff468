/*
 * Stands behind a proxy connection and decides what each call on it does. invoke checks the method
 * name: "close" pushes the wrapped connection back onto the shared DatabaseConnectionStack,
 * "closeRealConnection" takes it out of that stack and closes it, "toString" and "getConnectionID"
 * are answered from the handler and pool, and any other call runs on the wrapped connection. Both
 * constructors only store the connection and pool.
 */
package torvatra.database.connection.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import torvatra.database.connection.DatabaseConnectionStack;
import torvatra.logger.Logger;
import torvatra.util.ExceptionWrapper;

/**
 * <p><b>DatabasePoolConnectionInvocationHandler</b> - Handle the invocation methods of a pooled proxy connection.</p>
 *
 */
public class DatabasePoolConnectionInvocationHandler implements InvocationHandler
{ 
  /* Class revision control information */
  public static final String VERSION = "$Revision: 1.3 $";  // NOSONAR
  
  /* Logger of this class */
  private static final Logger log = Logger.getLogger(DatabasePoolConnectionInvocationHandler.class);

  /* Database connection stack */
  private DatabaseConnectionStack pool;
  
  /* Database connection */
  private Connection connection;
  
  /**
   * Disabled constructor
   */
  private DatabasePoolConnectionInvocationHandler()
  { 
    connection = null;
    pool = null;
  }
  
  /**
   * Creates an invocation handler for a pooled database connection
   * 
   * @param connection the original database connection
   * @param pool the connection pool
   */
  public DatabasePoolConnectionInvocationHandler(Connection connection, DatabaseConnectionStack pool)
  {
    this.connection = connection;
    this.pool = pool;
  }
  
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable  // NOSONAR
  {
    if (method == null)
    {
      return null;
    }
    // Without a wrapped connection every call returns null, so close neither pushes nor closes
    // anything.
    if (connection == null)
    {
      if (log.isDebugEnabled())
      {
        log.debug("Connection is null!");
      }
      return null;
    }

    String methodName = method.getName();
    
    // Names match case-insensitively. The driver connection stays open and goes back onto the
    // stack for reuse; a push failure is logged and rethrown to the proxy's caller.
    if ("close".equalsIgnoreCase(methodName)) 
    {
      log.debug("Closing connection...");
      log.increaseHierarchyLevel();
      try
      {
        pool.push(connection);
        log.debug("Receive new connection in pool. Number of free connections: " + getNumberOfFreeConnections());
      }
      catch (Exception e) 
      {
        log.warn("Could not push database connecion to pool: " + e.getMessage(), e);
        throw e;
      }
      finally 
      {
        log.decreaseHierarchyLevel();
      }
      return null;
    }
    
    if ("closeRealConnection".equalsIgnoreCase(methodName)) 
    {
      if (log.isDebugEnabled())
      {
        log.debug("Close real connection id #" + pool.getConnectionId(connection));        
      }

      // The connection leaves the pool's bookkeeping before close runs, so it is gone from the
      // pool even when close throws.
      try 
      {
        pool.removeConnection(connection);
        connection.close();
      } 
      catch (Exception e) 
      {
        log.warn("Could not close database connecion: " + e.getMessage(), e);
        throw e;
      }
      return null;
    }
    else if ("toString".equalsIgnoreCase(methodName))
    {
      // Gives the handler's own description, with the pool id and the wrapped connection's text,
      // rather than calling the connection.
      return toString();
    }
    else if ("getConnectionID".equalsIgnoreCase(methodName))
    {
      // Answered by the pool's id lookup, not by the wrapped connection.
      return pool.getConnectionId(connection);
    }
    
    try
    {
      // Reflection wraps whatever the connection throws in an InvocationTargetException, which is
      // handed to ExceptionWrapper with SQLException as the target type.
      return method.invoke(connection, args);
    }
    catch (InvocationTargetException e)
    {
      throw ExceptionWrapper.getInstance().convertException(e, SQLException.class);
    }
  }
  
  @Override
  public String toString()
  {
    return "Proxy connection (" + getClass().getName() + "#" + pool.getConnectionId(connection) + ") of " + connection.toString();
  }
  
  /**
   * Returns the number of free database connections.
   *
   * @return the number of free database connections
   */
  private int getNumberOfFreeConnections()
  {
    // Gives 0 when the handler was built without a pool.
    if (pool != null)
    {
      return pool.getNumberOfFreeConnections();
    }
    return 0;
  }
}
