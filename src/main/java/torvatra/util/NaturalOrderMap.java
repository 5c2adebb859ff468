package torvatra.util;

import java.util.TreeMap;

/**
 * A map kept in the natural order of its keys.
 * 
 * @param <K>
 *          the key type, comparable.
 * @param <V>
 *          the value type.
 */
public class NaturalOrderMap < K, V > extends TreeMap < K, V >
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  /**
   * Create an empty map.
   */
  public NaturalOrderMap()
  {
    super();
  }
}
