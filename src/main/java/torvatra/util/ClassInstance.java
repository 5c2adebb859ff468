package torvatra.util;

/**
 * Creates instances of classes.
 */
public final class ClassInstance
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * Static helpers only.
   */
  private ClassInstance()
  {
  }

  /**
   * Create an instance by the class's no-argument constructor.
   * 
   * @param clazz
   *          the class.
   * @return the new instance.
   * @throws ReflectiveOperationException
   *           if the instance cannot be created.
   */
  public static Object newInstance (Class < ? > clazz) throws ReflectiveOperationException
  {
    return clazz.getDeclaredConstructor().newInstance();
  }
}
