package torvatra.util.memory;

import java.util.Locale;

/**
 * Memory helpers.
 */
public final class MemoryUtil
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final MemoryUtil INSTANCE = new MemoryUtil();

  private static final String[] UNITS = {"B", "KB", "MB", "GB"};

  /**
   * Use {@link #getInstance()}.
   */
  private MemoryUtil()
  {
  }

  /**
   * Get the instance.
   * 
   * @return the instance.
   */
  public static MemoryUtil getInstance ()
  {
    return INSTANCE;
  }

  /**
   * Format a number of bytes in B, KB, MB or GB (units of 1024).
   * 
   * @param bytes
   *          the number of bytes; a negative number (-1) stands for an undefined size.
   * @return the text, e.g. "512 B", "1.50 KB" or "undefined".
   */
  public String prettyPrintBytes (long bytes)
  {
    if (bytes < 0)
    {
      return "undefined";
    }
    if (bytes < 1024)
    {
      return bytes + " B";
    }
    double value = bytes;
    int unit = 0;
    while (value >= 1024 && unit < UNITS.length - 1)
    {
      value /= 1024;
      unit++;
    }
    return String.format(Locale.ROOT, "%.2f %s", value, UNITS[unit]);
  }
}
