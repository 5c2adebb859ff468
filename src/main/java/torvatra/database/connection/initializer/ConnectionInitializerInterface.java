package torvatra.database.connection.initializer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface to initialize a database connection.<br>
 * 
 *
 */
public interface ConnectionInitializerInterface
{
  /**
   * Initializes a connection.<br>
   * 
   * @param con the database connection
   * @throws SQLException if an error occurred
   */
  void initialize(Connection con) throws SQLException;
}
