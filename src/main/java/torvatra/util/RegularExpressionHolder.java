package torvatra.util;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Holds a compiled regular expression.
 */
public class RegularExpressionHolder implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  private final Pattern pattern;

  /**
   * Compile a regular expression.
   * 
   * @param regex
   *          the regular expression.
   * @throws java.util.regex.PatternSyntaxException
   *           if the expression is invalid.
   */
  public RegularExpressionHolder(String regex)
  {
    this.pattern = Pattern.compile(regex);
  }

  /**
   * Tell if a text matches the whole expression.
   * 
   * @param text
   *          the text.
   * @return true if it matches.
   */
  public boolean match (String text)
  {
    return text != null && this.pattern.matcher(text).matches();
  }
}
