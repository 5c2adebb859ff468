package torvatra.database.connection.pool;

import java.sql.Connection;

/**
 * Interface for pooled database connections.
 * 
 *
 */
public interface IPooledConnection extends Connection
{
  /**
   * Closes the real connection to the database.
   * 
   */
  void closeRealConnection();
}
