/*
 * Tests that ConnectionInitializer applies read-only, catalog, holdability and isolation settings
 * to a connection. One case checks the values on a real in-memory H2 connection; the other records
 * calls through a proxy to show which settings are applied, and that a no-argument initializer or
 * a null connection makes no calls.
 */
package torvatra.database.connection.initializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConnectionInitializerTest
{
  @Test
  void setsHoldabilityAndIsolationOnARealConnection () throws SQLException
  {
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:init"))
    {
      // The arguments are read-only flag, catalog, holdability and isolation; the catalog is null
      // here.
      new ConnectionInitializer(false, null, ResultSet.CLOSE_CURSORS_AT_COMMIT,
          Connection.TRANSACTION_SERIALIZABLE).initialize(connection);
      assertEquals(ResultSet.CLOSE_CURSORS_AT_COMMIT, connection.getHoldability());
      assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
    }
  }

  @Test
  void setsOnlyTheGivenValues () throws SQLException
  {
    List < String > calls = new ArrayList <>();
    // The proxy answers isClosed with false so the connection looks open, and records every other
    // call with its first argument.
    Connection recording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class < ? >[] {Connection.class}, (proxy, method, args) -> {
          if (method.getName().equals("isClosed"))
          {
            return false;
          }
          calls.add(method.getName() + "(" + args[0] + ")");
          return null;
        });
    new ConnectionInitializer(true, "catalog", ResultSet.HOLD_CURSORS_OVER_COMMIT,
        Connection.TRANSACTION_NONE).initialize(recording);
    // TRANSACTION_NONE is not applied, and HOLD_CURSORS_OVER_COMMIT shows as its JDBC value 1.
    assertEquals(List.of("setReadOnly(true)", "setCatalog(catalog)", "setHoldability(1)"), calls);
    calls.clear();
    new ConnectionInitializer().initialize(recording);
    // A null connection is accepted and nothing is recorded.
    new ConnectionInitializer().initialize(null);
    assertEquals(List.of(), calls);
  }
}
