package torvatra.database.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.naming.TimeLimitExceededException;

import torvatra.database.connection.pool.IPooledConnection;
import torvatra.logger.Logger;

/**
 * The store of the free connections of a pool, the last pushed on top. It holds pooled proxies
 * and the real connections that their close() pushes back; both are known by their real
 * connection, which also keeps the id of a connection.
 */
public class DatabaseConnectionStack
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final Logger log = Logger.getLogger(DatabaseConnectionStack.class);

  /**
   * A free connection: as it was pushed, its real connection and when it was pushed.
   */
  private static final class Entry
  {
    private final Connection connection;

    private final Connection real;

    private final long pushed = System.currentTimeMillis();

    /**
     * Create an entry.
     * 
     * @param connection
     *          the connection as pushed.
     * @param real
     *          its real connection.
     */
    Entry(Connection connection, Connection real)
    {
      this.connection = connection;
      this.real = real;
    }
  }

  private final Deque<Entry> stack = new ArrayDeque<>();

  private final Map<Connection, Long> ids = new IdentityHashMap<>();

  private final long timeout;

  private final boolean verbose;

  private long nextId = 1;

  /**
   * Create an empty stack.
   * 
   * @param timeout
   *          the time in milliseconds a connection may stay unused in the stack; 0 or less for
   *          no limit.
   * @param verbose
   *          true to log each push and pop.
   */
  public DatabaseConnectionStack(long timeout, boolean verbose)
  {
    this.timeout = timeout;
    this.verbose = verbose;
  }

  /**
   * Put a free connection on top. A connection whose real connection is in the stack already is
   * not added twice. Waiting callers of {@link #pop(int)} are woken.
   * 
   * @param connection
   *          the connection (null is ignored).
   */
  public synchronized void push(Connection connection)
  {
    if (connection == null)
    {
      return;
    }
    Connection real = realConnection(connection);
    if (find(real) != null)
    {
      return;
    }
    stack.push(new Entry(connection, real));
    if (verbose)
    {
      log.debug("Pushed connection id #" + getConnectionId(real) + "; " + stack.size() + " free.");
    }
    notifyAll();
  }

  /**
   * Take the connection on top.
   * 
   * @return the connection, or null if the stack is empty.
   * @throws TimeLimitExceededException
   *           if the connection on top stayed unused past the timeout: it is closed, and the
   *           exception's explanation is its id.
   */
  public synchronized Connection pop() throws TimeLimitExceededException
  {
    Entry entry = stack.poll();
    if (entry == null)
    {
      return null;
    }
    if (timeout > 0 && System.currentTimeMillis() - entry.pushed > timeout)
    {
      String id = "" + getConnectionId(entry.real);
      try
      {
        closeDatabaseConnection(entry.connection);
      }
      catch (SQLException e)
      {
        log.warn("Could not close the timed out connection id #" + id + ": " + e.getMessage(), e);
      }
      throw new TimeLimitExceededException(id);
    }
    if (verbose)
    {
      log.debug("Popped connection id #" + getConnectionId(entry.real) + "; " + stack.size() + " free.");
    }
    return entry.connection;
  }

  /**
   * Take the connection on top, waiting until one is pushed.
   * 
   * @param seconds
   *          the time to wait at most.
   * @return the connection.
   * @throws TimeLimitExceededException
   *           if no connection was pushed in time (or the wait was interrupted).
   */
  public synchronized Connection pop(int seconds) throws TimeLimitExceededException
  {
    long end = System.currentTimeMillis() + seconds * 1000L;
    try
    {
      for (long left = end - System.currentTimeMillis(); stack.isEmpty() && left > 0; left = end
          - System.currentTimeMillis())
      {
        wait(left);
      }
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    Entry entry = stack.poll();
    if (entry == null)
    {
      throw new TimeLimitExceededException("No free connection within " + seconds + " seconds");
    }
    return entry.connection;
  }

  /**
   * Close all connections of the stack for real and empty it.
   */
  public synchronized void cleanup()
  {
    while (!stack.isEmpty())
    {
      Entry entry = stack.peek();
      try
      {
        closeDatabaseConnection(entry.connection);
      }
      catch (SQLException e)
      {
        log.warn("Could not close connection id #" + getConnectionId(entry.real) + ": " + e.getMessage(), e);
      }
      stack.remove(entry);
    }
  }

  /**
   * Tell if no connection is free.
   * 
   * @return true if the stack is empty.
   */
  public synchronized boolean isEmpty()
  {
    return stack.isEmpty();
  }

  /**
   * Get the number of free connections.
   * 
   * @return the number.
   */
  public synchronized int getNumberOfFreeConnections()
  {
    return stack.size();
  }

  /**
   * Remove a connection from the stack, and forget its id.
   * 
   * @param connection
   *          the connection or its real connection.
   */
  public synchronized void removeConnection(Connection connection)
  {
    Connection real = realConnection(connection);
    Entry entry = find(real);
    if (entry != null)
    {
      stack.remove(entry);
    }
    ids.remove(real);
  }

  /**
   * Get the id of a connection; a connection gets one when it is first seen.
   * 
   * @param connection
   *          the connection or its real connection.
   * @return the id.
   */
  public synchronized long getConnectionId(Connection connection)
  {
    return ids.computeIfAbsent(realConnection(connection), c -> nextId++);
  }

  /**
   * Close a connection for real: a pooled one closes its real connection, so nothing is pushed
   * back. The connection leaves the stack.
   * 
   * @param connection
   *          the connection.
   * @throws SQLException
   *           if closing fails.
   */
  public void closeDatabaseConnection(Connection connection) throws SQLException
  {
    if (connection instanceof IPooledConnection)
    {
      ((IPooledConnection) connection).closeRealConnection();
      return;
    }
    removeConnection(connection);
    connection.close();
  }

  /**
   * Find the entry of a real connection.
   * 
   * @param real
   *          the real connection.
   * @return the entry, or null.
   */
  private Entry find(Connection real)
  {
    for (Entry entry : stack)
    {
      if (entry.real == real)
      {
        return entry;
      }
    }
    return null;
  }

  /**
   * Get the real connection behind a pooled proxy: the driver's connection answers unwrap with
   * itself.
   * 
   * @param connection
   *          the connection.
   * @return the real connection, or the connection itself.
   */
  private static Connection realConnection(Connection connection)
  {
    if (!(connection instanceof IPooledConnection))
    {
      return connection;
    }
    try
    {
      return connection.unwrap(Connection.class);
    }
    catch (SQLException e)
    {
      return connection;
    }
  }
}
