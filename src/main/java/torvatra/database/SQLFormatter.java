package torvatra.database;

import java.sql.SQLException;

/**
 * Formats SQL exceptions for the log.
 */
public class SQLFormatter
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * Format an SQL exception and the ones chained to it by getNextException: SQL state, error code
   * and message of each.
   * 
   * @param message
   *          the text put first.
   * @param e
   *          the exception.
   * @return the text.
   */
  public String formatSQLException(String message, SQLException e)
  {
    StringBuilder result = new StringBuilder(message);
    for (SQLException next = e; next != null; next = next.getNextException())
    {
      result.append("\n  SQL state: ").append(next.getSQLState()).append(", error code: ")
          .append(next.getErrorCode()).append(", message: ").append(next.getMessage());
    }
    return result.toString();
  }
}
