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

  /**
   * Create a text of a character repeated.
   * 
   * @param length
   *          the number of characters.
   * @param c
   *          the character.
   * @return the text.
   */
  public static StringBuilder prepareString (int length, char c)
  {
    return prepareString(length, String.valueOf(c));
  }

  /**
   * Create a text of a string repeated.
   * 
   * @param count
   *          how often the string stands in the text.
   * @param s
   *          the string.
   * @return the text.
   */
  public static StringBuilder prepareString (int count, String s)
  {
    return new StringBuilder(s.repeat(Math.max(0, count)));
  }

  /**
   * Format a header and its data: the indent, the header padded to its width, then the data.
   * 
   * @param indent
   *          the text in front of the header.
   * @param header
   *          the header.
   * @param headerWidth
   *          the width the header is padded to.
   * @param data
   *          the data.
   * @param maxLineLength
   *          the maximum line length, or -1 for none.
   * @param separator
   *          true to put ": " between the header and the data.
   * @param wrapData
   *          true to wrap data longer than the line into lines aligned under its start.
   * @param newLine
   *          true to end with a line break.
   * @return the formatted text.
   */
  public static String getFormatedHeaderData (String indent, String header, int headerWidth,
      String data, int maxLineLength, boolean separator, boolean wrapData, boolean newLine)
  {
    StringBuilder result = new StringBuilder(indent).append(header);
    result.append(prepareString(headerWidth - header.length(), ' '));
    if (separator)
    {
      result.append(": ");
    }
    if (wrapData)
    {
      String dataIndent = prepareString(result.length(), ' ').toString();
      result.append(getFormatedBlockString(dataIndent, data, "\n", maxLineLength, true, false, true,
          ' '));
    }
    else
    {
      result.append(data);
    }
    return newLine ? result.append('\n').toString() : result.toString();
  }

  /**
   * Format a text as a block: lines longer than the maximum are wrapped, and each line after the
   * first one starts with the indent. The indent counts in the line length.
   * 
   * @param indent
   *          the indent of the lines.
   * @param text
   *          the text.
   * @param lineSeparator
   *          the line separator to write.
   * @param maxLineLength
   *          the maximum line length, or -1 (or less than the indent plus one) for none.
   * @param breakAtChar
   *          true to wrap at the last break character that fits, if any; otherwise at the line
   *          length.
   * @param indentFirstLine
   *          true to start the first line with the indent too.
   * @param keepLineBreaks
   *          true to keep the line breaks of the text, false to turn them into break characters.
   * @param breakChar
   *          the break character (e.g. a blank); it is dropped where a line is wrapped.
   * @return the block.
   */
  public static String getFormatedBlockString (String indent, String text, String lineSeparator,
      int maxLineLength, boolean breakAtChar, boolean indentFirstLine, boolean keepLineBreaks,
      char breakChar)
  {
    int width = maxLineLength - indent.length();
    String[] lines = keepLineBreaks ? text.split("\\R", -1)
        : new String[] {text.replaceAll("\\R", String.valueOf(breakChar))};
    StringBuilder result = new StringBuilder(indentFirstLine ? indent : "");
    boolean first = true;
    for (String line : lines)
    {
      do
      {
        int end = line.length();
        if (width > 0 && end > width)
        {
          int at = breakAtChar ? line.lastIndexOf(breakChar, width) : -1;
          end = at > 0 ? at : width;
        }
        if (!first)
        {
          result.append(lineSeparator).append(indent);
        }
        first = false;
        result.append(line, 0, end);
        line = line.substring(end);
        if (breakAtChar && !line.isEmpty() && line.charAt(0) == breakChar)
        {
          line = line.substring(1);
        }
      }
      while (!line.isEmpty());
    }
    return result.toString();
  }
}
