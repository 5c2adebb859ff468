package torvatra.util;

/**
 * String helpers.
 */
public final class StringHelper
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * Static helpers only.
   */
  private StringHelper()
  {
  }

  /**
   * Remove a character from the end of a text, as often as it stands there.
   * 
   * @param text
   *          the text.
   * @param c
   *          the character to remove.
   * @return the text without the character at its end.
   */
  public static String trimRight (String text, char c)
  {
    int end = text.length();
    while (end > 0 && text.charAt(end - 1) == c)
    {
      end--;
    }
    return text.substring(0, end);
  }
}
