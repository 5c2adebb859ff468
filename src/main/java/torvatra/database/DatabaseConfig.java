package torvatra.database;

import java.util.Properties;
import java.util.TreeSet;

/**
 * The settings of a database connection pool, read from properties (database.url, database.driver,
 * database.username, database.password, database.minConnections, ...). The properties are read
 * when a value is asked for, so later changes to them take effect.
 */
public class DatabaseConfig
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final Properties properties;

  /**
   * Create a configuration.
   * 
   * @param properties
   *          the properties.
   */
  public DatabaseConfig(Properties properties)
  {
    this.properties = properties;
  }

  /**
   * Get a value.
   * 
   * @param key
   *          the key.
   * @return the value, or null.
   */
  public String getProperty(String key)
  {
    return properties.getProperty(key);
  }

  /**
   * Get a value.
   * 
   * @param key
   *          the key.
   * @param defaultValue
   *          the value when the key is not set.
   * @return the value.
   */
  public String getProperty(String key, String defaultValue)
  {
    return properties.getProperty(key, defaultValue);
  }

  /**
   * Get a boolean value.
   * 
   * @param key
   *          the key.
   * @param defaultValue
   *          the value when the key is not set.
   * @return true if the value is "true" (any case).
   */
  public boolean getPropertyAsBoolean(String key, String defaultValue)
  {
    return Boolean.parseBoolean(getProperty(key, defaultValue).trim());
  }

  /**
   * Get an int value.
   * 
   * @param key
   *          the key.
   * @param defaultValue
   *          the value when the key is not set.
   * @return the value.
   * @throws NumberFormatException
   *           if the value is no number.
   */
  public int getPropertyAsInteger(String key, String defaultValue)
  {
    return Integer.parseInt(getProperty(key, defaultValue).trim());
  }

  /**
   * Get a long value.
   * 
   * @param key
   *          the key.
   * @param defaultValue
   *          the value when the key is not set.
   * @return the value.
   * @throws NumberFormatException
   *           if the value is no number.
   */
  public long getPropertyAsLong(String key, String defaultValue)
  {
    return Long.parseLong(getProperty(key, defaultValue).trim());
  }

  /**
   * The settings, one a line, with the value of each password hidden.
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    for (String key : new TreeSet<>(properties.stringPropertyNames()))
    {
      boolean secret = key.toLowerCase().contains("password");
      result.append("\n  ").append(key).append('=')
          .append(secret ? "********" : properties.getProperty(key));
    }
    return result.toString();
  }
}
