/*
 * Tests DatabasePoolManager against fresh in-memory H2 databases: opening the minimum number of
 * connections, masking the password in the logged configuration, taking a closed connection back
 * for reuse, waiting for a free connection, failing fast after a login error, working out how many
 * idle connections to shrink, and the checker thread shrinking the pool. The manager helper builds
 * each pool from a Properties object the test keeps, so later cases change settings after creation
 * and expect the manager to see them. Every manager made is stopped and cleaned up after each
 * test.
 */
package torvatra.database.connection.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import torvatra.database.DatabaseConfig;
import torvatra.logger.LogRecords;

class DatabasePoolManagerTest
{
  /**
   * Each manager gets its own database name from this counter so tests never share data;
   * DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();

  private final List < DatabasePoolManager > managers = new ArrayList <>();

  /**
   * Properties of the newest manager, kept so a test can change settings once the manager exists.
   */
  private Properties properties;

  @AfterEach
  void stopManagers ()
  {
    for (DatabasePoolManager manager : this.managers)
    {
      manager.stop();
      manager.cleanup();
    }
  }

  /**
   * Extra settings come as key and value pairs, so their count must be even; they override the
   * defaults set above.
   */
  private DatabasePoolManager manager (String... settings) throws SQLException
  {
    this.properties = new Properties();
    this.properties.setProperty("database.url", "jdbc:h2:mem:pool" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
    this.properties.setProperty("database.driver", "org.h2.Driver");
    this.properties.setProperty("database.username", "sa");
    this.properties.setProperty("database.password", "secret");
    this.properties.setProperty("database.shrinkTimeout", "0");
    for (int i = 0; i < settings.length; i += 2)
    {
      this.properties.setProperty(settings[i], settings[i + 1]);
    }
    DatabasePoolManager manager = new DatabasePoolManager(new DatabaseConfig(this.properties));
    this.managers.add(manager);
    return manager;
  }

  /**
   * unwrap yields the physical connection behind the pooled one, so assertSame can tell whether
   * the pool handed out the same one again.
   */
  private static Connection real (Connection connection) throws SQLException
  {
    return connection.unwrap(Connection.class);
  }

  @Test
  void opensTheMinimumConnectionsAndHidesThePassword () throws SQLException
  {
    try (LogRecords log = new LogRecords(DatabasePoolManager.class))
    {
      DatabasePoolManager manager = manager("database.minConnections", "3");
      assertEquals(3, manager.getNumberOfFreeConnections());
      assertEquals(3, manager.getNumberOfConnections());
      // The first log message with the configuration must show the password only as asterisks.
      String config = log.containing("Using the following database configuration").get(0);
      assertTrue(config.contains("database.password=********"), config);
      assertFalse(config.contains("secret"));
    }
  }

  @Test
  void missingConfigOrUrlFails ()
  {
    // A null configuration and a configuration with no url fail in the constructor with these
    // messages.
    assertEquals("Invalid database configuration!",
        assertThrows(SQLException.class, () -> new DatabasePoolManager(null)).getMessage());
    assertEquals("Invalid url: null", assertThrows(SQLException.class,
        () -> new DatabasePoolManager(new DatabaseConfig(new Properties()))).getMessage());
  }

  @Test
  void closeReturnsTheConnectionForReuse () throws SQLException
  {
    DatabasePoolManager manager = manager();
    Connection connection = manager.getConnection();
    assertEquals(0, manager.getNumberOfFreeConnections());
    try (PreparedStatement statement = connection.prepareStatement("SELECT ? + 1"))
    {
      statement.setInt(1, 41);
      try (ResultSet result = statement.executeQuery())
      {
        assertTrue(result.next());
        assertEquals(42, result.getInt(1));
      }
    }
    Connection first = real(connection);
    connection.close();
    // A second close is ignored: the free count is 1, not 2.
    connection.close();
    assertEquals(1, manager.getNumberOfFreeConnections());
    Connection again = manager.getConnection();
    // The next getConnection hands out the same physical connection, open again.
    assertSame(first, real(again));
    assertFalse(again.isClosed());
    assertEquals(1, manager.getNumberOfConnections());

    // With the physical connection closed behind the pool, the next getConnection fails and the
    // pool counts no connections.
    first.close();
    again.close();
    assertThrows(SQLException.class, manager::getConnection);
    assertEquals(0, manager.getNumberOfConnections());

    // A connection asked for with user name and password closes for real and never joins the free
    // list.
    Connection direct = manager.getConnection("sa", "secret");
    direct.close();
    assertTrue(direct.isClosed());
    assertEquals(0, manager.getNumberOfFreeConnections());
  }

  @Test
  void waitsForAFreeConnectionUpToTheLoginTimeout () throws Exception
  {
    // With at most one connection and a login timeout of 1, a second request waits about a second
    // before failing; the 900 ms bound leaves room for timer granularity.
    DatabasePoolManager manager = manager("database.maxConnections", "1", "database.loginTimeout", "1");
    Connection first = manager.getConnection();
    long start = System.currentTimeMillis();
    assertThrows(SQLException.class, manager::getConnection);
    assertTrue(System.currentTimeMillis() - start >= 900);

    // Closes the first connection 200 ms into the main thread's wait, so the waiting request gets
    // that same physical connection.
    Thread closer = new Thread(() -> {
      try
      {
        Thread.sleep(200);
        first.close();
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    Connection firstReal = real(first);
    closer.start();
    Connection second = manager.getConnection();
    closer.join();
    assertSame(firstReal, real(second));
  }

  @Test
  void failedLoginFailsFastWithinTheErrorTimeout () throws Exception
  {
    // The first manager creates the database with the right password; the second then tries a
    // wrong password with no driver class and a 60000 ms error timeout.
    manager();
    this.properties.setProperty("database.driver", "");
    this.properties.setProperty("database.password", "wrong");
    this.properties.setProperty("database.errorTimeout", "60000");
    DatabasePoolManager manager = new DatabasePoolManager(new DatabaseConfig(this.properties));
    this.managers.add(manager);
    try (LogRecords log = new LogRecords(DatabasePoolManager.class))
    {
      SQLException first = assertThrows(SQLException.class, manager::getConnection);
      // Only the first failure logs, with SQL state 28000, the standard class for invalid
      // authorization.
      assertEquals(1, log.containing("Can not create connection").size());
      assertTrue(log.containing("SQL state: 28000").size() == 1);
      // Within the error timeout the second call fails with the same message and no new log entry,
      // so no new login is tried.
      SQLException second = assertThrows(SQLException.class, manager::getConnection);
      assertEquals(first.getMessage(), second.getMessage());
      assertEquals(1, log.containing("Can not create connection").size());
    }
    this.properties.setProperty("database.url", "jdbc:unknown:x");
    this.properties.setProperty("database.errorTimeout", "0");
    this.properties.setProperty("database.driver", "org.h2.Driver");
    // With errorTimeout 0 a new attempt is made, and DriverManager finds no driver for the unknown
    // url.
    SQLException e = assertThrows(SQLException.class, () -> manager.init(manager.getConfig()));
    assertTrue(e.getMessage().contains("No suitable driver"), e.getMessage());
  }

  @Test
  void numberOfConnectionsToShrinkFollowsTheSetting () throws SQLException
  {
    // Nine connections with the minimum lowered to 1 leave 8 above the minimum, so max gives 8,
    // half 4, third 8/3 = 2, quarter 2, and none, no and 0 give 0.
    DatabasePoolManager manager = manager("database.minConnections", "9");
    this.properties.setProperty("database.minConnections", "1");
    String[] settings = {"max", "half", "third", "quarter", "none", "no", "0", "3", "many"};
    // A plain number is used as given, and the unrecognized word "many" gives 1.
    int[] expected = {8, 4, 2, 2, 0, 0, 0, 3, 1};
    for (int i = 0; i < settings.length; i++)
    {
      this.properties.setProperty("database.numberOfConnectionsToShrink", settings[i]);
      assertEquals(expected[i], manager.getNumberOfConnectionsToShrink(), settings[i]);
    }
    this.properties.setProperty("database.minConnections", "9");
    // With the minimum back at 9 no connection is above it, so nothing is shrunk.
    assertEquals(0, manager.getNumberOfConnectionsToShrink());
  }

  /** Lowers the minimum and waits for the checker thread to shrink the pool to it. */
  private void assertShrunkTo (DatabasePoolManager manager, int minimum) throws InterruptedException
  {
    this.properties.setProperty("database.minConnections", "" + minimum);
    // Polls up to 50 times every 100 ms, about five seconds, for the checker thread to reach the
    // new minimum.
    for (int i = 0; i < 50 && manager.getNumberOfFreeConnections() > minimum; i++)
    {
      Thread.sleep(100);
    }
    assertEquals(minimum, manager.getNumberOfFreeConnections());
    assertEquals(minimum, manager.getNumberOfConnections());
  }

  @Test
  void checkerThreadShrinksIdleConnections () throws Exception
  {
    // Three connections with max shrinking and a 100 ms shrink timeout should come down to one.
    assertShrunkTo(manager("database.minConnections", "3", "database.shrinkTimeout", "100",
        "database.numberOfConnectionsToShrink", "max"), 1);
  }

  @Test
  void expiredConnectionsAreCountedDownWhenShrinking () throws Exception
  {
    // A connection timeout of 1 lets the connections expire, and both are removed until the pool
    // is empty.
    assertShrunkTo(manager("database.minConnections", "2", "database.connectionTimeout", "1",
        "database.shrinkTimeout", "100", "database.numberOfConnectionsToShrink", "max"), 0);
  }

  @Test
  void closeRealConnectionClosesForReal () throws SQLException
  {
    DatabasePoolManager manager = manager();
    Connection connection = manager.getConnection();
    assertNotNull(connection);
    ((IPooledConnection) connection).closeRealConnection();
    assertTrue(connection.isClosed());
    assertEquals(0, manager.getNumberOfFreeConnections());
    SQLException e = assertThrows(SQLException.class, () -> connection.prepareStatement("SELECT 1"));
    assertTrue(e.getMessage().contains("closed"), e.getMessage());
  }
}
