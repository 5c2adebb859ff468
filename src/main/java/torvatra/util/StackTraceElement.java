package torvatra.util;

import java.io.Serializable;

/**
 * One frame of a stack trace.
 */
public class StackTraceElement implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  private final java.lang.StackTraceElement element;

  /**
   * Create a frame.
   * 
   * @param element
   *          the frame of the JVM.
   */
  public StackTraceElement(java.lang.StackTraceElement element)
  {
    this.element = element;
  }

  /**
   * Get the class name.
   * 
   * @return the class name.
   */
  public String getClassName ()
  {
    return this.element.getClassName();
  }

  /**
   * Get the method name.
   * 
   * @return the method name.
   */
  public String getMethodName ()
  {
    return this.element.getMethodName();
  }

  /**
   * Get the line number.
   * 
   * @return the line number, negative when unknown.
   */
  public int getLineNumber ()
  {
    return this.element.getLineNumber();
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString ()
  {
    return this.element.toString();
  }
}
