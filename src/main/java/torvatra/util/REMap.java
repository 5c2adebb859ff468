package torvatra.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map whose keys are regular expressions: a text is contained when any expression matches it.
 */
public class REMap implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  private final Map < RegularExpressionHolder, Object > map = new LinkedHashMap <>();

  /**
   * Create an empty map.
   */
  public REMap()
  {
    super();
  }

  /**
   * Add a regular expression and its value.
   * 
   * @param regex
   *          the regular expression.
   * @param value
   *          the value.
   * @throws java.util.regex.PatternSyntaxException
   *           if the expression is invalid.
   */
  public void add (String regex, Object value)
  {
    this.map.put(new RegularExpressionHolder(regex), value);
  }

  /**
   * Tell if the map holds no expression.
   * 
   * @return true if it is empty.
   */
  public boolean isEmpty ()
  {
    return this.map.isEmpty();
  }

  /**
   * Tell if any expression matches a text.
   * 
   * @param text
   *          the text.
   * @return true if an expression matches.
   */
  public boolean contains (String text)
  {
    for (RegularExpressionHolder holder : this.map.keySet())
    {
      if (holder.match(text))
      {
        return true;
      }
    }
    return false;
  }
}
