package torvatra.util;

/**
 * Holds a key and its value.
 * 
 * @param <K>
 *          the type of the key.
 * @param <V>
 *          the type of the value.
 */
public class KeyValueHolder < K, V >
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final K key;

  private final V value;

  /**
   * Create a holder.
   * 
   * @param key
   *          the key.
   * @param value
   *          the value.
   */
  public KeyValueHolder(K key, V value)
  {
    this.key = key;
    this.value = value;
  }

  /**
   * Get the key.
   * 
   * @return the key.
   */
  public K getKey ()
  {
    return this.key;
  }

  /**
   * Get the value.
   * 
   * @return the value.
   */
  public V getValue ()
  {
    return this.value;
  }
}
