package torvatra.pattern.vo;

import java.io.Serializable;

/**
 * The base of value objects: two value objects of the same class are equal here, and subclasses
 * compare their own fields on top.
 */
public abstract class AbstractValueObject implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  /**
   * Create a value object.
   */
  public AbstractValueObject()
  {
    super();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals (Object obj)
  {
    return obj != null && obj.getClass() == getClass();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode ()
  {
    return getClass().getName().hashCode();
  }
}
