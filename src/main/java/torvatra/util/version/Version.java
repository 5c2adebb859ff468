package torvatra.util.version;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A version number of dot-separated numbers, e.g. 1.2.3, ordered part by part.
 */
public class Version implements Comparable < Version >, Serializable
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
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo (Version other)
  {
    for (int i = 0; i < Math.max(this.numbers.length, other.numbers.length); i++)
    {
      int result = Integer.compare(i < this.numbers.length ? this.numbers[i] : 0,
          i < other.numbers.length ? other.numbers[i] : 0);
      if (result != 0)
      {
        return result;
      }
    }
    return 0;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals (Object obj)
  {
    return obj instanceof Version && compareTo((Version) obj) == 0;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode ()
  {
    int end = this.numbers.length;
    while (end > 0 && this.numbers[end - 1] == 0)
    {
      end--;
    }
    return Arrays.hashCode(Arrays.copyOf(this.numbers, end));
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
