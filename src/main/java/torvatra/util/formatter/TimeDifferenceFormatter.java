package torvatra.util.formatter;

import java.util.Locale;

/**
 * Formats a time span as readable text, e.g. "2.500 ms" or "1d 2h 3m 4.500s".
 */
public class TimeDifferenceFormatter
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * Format a time span.
   * 
   * @param milliSeconds
   *          the time span in milliseconds.
   * @return the readable text.
   */
  public String formatAsString (double milliSeconds)
  {
    if (Math.abs(milliSeconds) < 1000)
    {
      return String.format(Locale.ROOT, "%.3f ms", milliSeconds);
    }
    StringBuilder result = new StringBuilder(milliSeconds < 0 ? "-" : "");
    long millis = Math.round(Math.abs(milliSeconds));
    long[] units = {86400000L, 3600000L, 60000L};
    String[] names = {"d ", "h ", "m "};
    for (int i = 0; i < units.length; i++)
    {
      if (millis >= units[i])
      {
        result.append(millis / units[i]).append(names[i]);
        millis %= units[i];
      }
    }
    return result.append(String.format(Locale.ROOT, "%d.%03ds", millis / 1000, millis % 1000))
        .toString();
  }
}
