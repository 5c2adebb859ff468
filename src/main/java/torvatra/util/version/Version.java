package torvatra.util.version;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A version number of dot-separated numbers, e.g. 1.2.3.
 */
public class Version implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  private final int[] numbers;

  /**
   * Read a version number.
   * 
   * @param version
   *          the version, e.g. "1.2.3".
   * @throws NumberFormatException
   *           if a part is no number.
   */
  public Version(String version)
  {
    this.numbers = Arrays.stream(version.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString ()
  {
    return String.join(".", Arrays.stream(this.numbers).mapToObj(String::valueOf).toList());
  }
}
