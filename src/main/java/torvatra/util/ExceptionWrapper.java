package torvatra.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Converts exceptions into the type a caller may throw.
 */
public final class ExceptionWrapper
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final ExceptionWrapper INSTANCE = new ExceptionWrapper();

  /**
   * Use {@link #getInstance()}.
   */
  private ExceptionWrapper()
  {
  }

  /**
   * Get the instance.
   * 
   * @return the instance.
   */
  public static ExceptionWrapper getInstance ()
  {
    return INSTANCE;
  }

  /**
   * Convert an exception into the target type: an InvocationTargetException is unwrapped first;
   * an exception of the target type is handed back as it is, any other one becomes the cause of a
   * new exception of the target type.
   * 
   * @param <T>
   *          the target type.
   * @param t
   *          the exception.
   * @param type
   *          the target type; it needs a constructor (String, Throwable).
   * @return the exception to throw.
   */
  public < T extends Throwable > T convertException (Throwable t, Class < T > type)
  {
    Throwable cause = t;
    while (cause instanceof InvocationTargetException && cause.getCause() != null)
    {
      cause = cause.getCause();
    }
    if (type.isInstance(cause))
    {
      return type.cast(cause);
    }
    try
    {
      return type.getConstructor(String.class, Throwable.class).newInstance(cause.toString(), cause);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalArgumentException("Cannot create " + type.getName(), cause);
    }
  }
}
